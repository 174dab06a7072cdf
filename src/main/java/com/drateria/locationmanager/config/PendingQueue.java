package com.drateria.locationmanager.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The image paths picked in the gallery, waiting to be sent (at most 6).
 */
public class PendingQueue
{
	public static List<String> entries = new ArrayList<String>();
}
