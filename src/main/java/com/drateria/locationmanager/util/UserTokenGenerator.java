package com.drateria.locationmanager.util;

/**
 * The nickname a new user starts with, made from the phone number without showing all of it:
 * "13800138000" gives "138****8000".
 */
public class UserTokenGenerator
{
	public static String generate(String phone)
	{
		if (phone == null || phone.length() < 8)
		{
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}
}
