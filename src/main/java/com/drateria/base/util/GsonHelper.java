package com.drateria.base.util;

import com.google.gson.Gson;

/**
 * The one Gson of the app.
 */
public class GsonHelper
{
	private static final Gson gson = new Gson();

	public static Gson getInstance()
	{
		return gson;
	}
}
