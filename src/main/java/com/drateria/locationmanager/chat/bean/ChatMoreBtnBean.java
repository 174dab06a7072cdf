/*
 * Holds the label and Bitmap icon for one button in the chat "more" panel; the constructor stores
 * both references as given.
 */
package com.drateria.locationmanager.chat.bean;

import android.graphics.Bitmap;

/**
 *@desc 聊天时更多里面的按钮实体类
 */
public class ChatMoreBtnBean
{
	/**
	 * 按钮上的显示文字
	 */
	private String btnName;

	/**
	 * 按钮上显示的图标
	 */
	private Bitmap btnIcon;

	public ChatMoreBtnBean(String btnName, Bitmap btnIcon)
	{
		this.btnName = btnName;
		this.btnIcon = btnIcon;
	}

	public String getBtnName()
	{
		return btnName;
	}

	public void setBtnName(String btnName)
	{
		this.btnName = btnName;
	}

	public Bitmap getBtnIcon()
	{
		return btnIcon;
	}

	public void setBtnIcon(Bitmap btnIcon)
	{
		this.btnIcon = btnIcon;
	}
}
