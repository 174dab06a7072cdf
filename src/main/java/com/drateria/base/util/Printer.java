package com.drateria.base.util;

/**
 * Prints a line to the log.
 */
public class Printer
{
	public static void print(String msg)
	{
		Logger.d("Printer", msg);
	}
}
