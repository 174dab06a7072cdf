/*
 * Response holder with an rt code, an Info carrying an avatar and a Msg carrying a code and text.
 * It has getters only and never assigns its own fields. Inside this class the name Msg means the
 * inner class, not chat.bean.Msg.
 */
package com.drateria.locationmanager.chat.bean;

public class GetServiceUserHeadUrlResultBean
{
	private int rt;
	private Info info;
	private Msg msg;

	public int getRt()
	{
		return rt;
	}

	public Info getInfo()
	{
		return info;
	}

	public Msg getMsg()
	{
		return msg;
	}

	/**
	 * Non-static inner class, so constructing one needs an enclosing
	 * GetServiceUserHeadUrlResultBean instance.
	 */
	public class Info
	{
		private String avatar;

		public Info(String avatar)
		{
			super();
			this.avatar = avatar;
		}

		public String getAvatar()
		{
			return avatar;
		}
	}

	/**
	 * Also non-static and needing an enclosing instance.
	 */
	public class Msg
	{
		private String code;
		private String txt;

		public Msg(String code, String txt)
		{
			super();
			this.code = code;
			this.txt = txt;
		}

		public String getCode()
		{
			return code;
		}

		public String getTxt()
		{
			return txt;
		}
	}

}
