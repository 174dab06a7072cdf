/*
 * Group-chat send request that extends SendMessageCallback. It carries the sender uid, group id,
 * message type, content, an int picture-encryption flag and a message id. All fields are private
 * and set only in the constructor, so an instance cannot be changed after it is built.
 */
package com.drateria.locationmanager.chat.bean;

import com.drateria.locationmanager.chat.SendMessageService.payload.SendMessageCallback;

public class MulchatRequest extends SendMessageCallback {

	private String uid;//用户uid
	private String groupid;//群ID
	private String msgtype;//消息类型
	private String msg;//聊天内容
	private int isPictureEncrypt;// 是否加密图像
	private String msgid;//消息的唯一ID
	
	/***
	 * @param uid
	 * @param groupid
	 * @param msgtype
	 * @param msg
	 * @param isPictureEncrypt
	 * @param msgid
	 */
	public MulchatRequest(String uid, String groupid, String msgtype,
			String msg, int isPictureEncrypt,String msgid) {
		// Runs the no-argument constructor of SendMessageCallback before storing the fields.
		super();
		this.uid = uid;
		this.groupid = groupid;
		this.msgtype = msgtype;
		this.msg = msg;
		this.isPictureEncrypt = isPictureEncrypt;
		this.msgid = msgid;
	}
	
	public String getMsg() {
		return msg;
	}

	public String getUid() {
		return uid;
	}

	public String getGroupid() {
		return groupid;
	}
	
	public String getMsgtype() {
		return msgtype;
	}

	public String getMsgid() {
		return msgid;
	}

	public int getIsPictureEncrypt() {
		return isPictureEncrypt;
	}
	
	/**
	 * Includes the full message content.
	 */
	@Override
	public String toString() {
		return "MulchatRequest{" + "uid='" + uid + '\'' + ", groupid='"
				+ groupid + '\'' + ", msgtype='" + msgtype + '\'' + ", msg='"
				+ msg + '\'' + ", msgid='" + msgid + '\''
				+ ", isPictureEncrypt=" + isPictureEncrypt + '}';
	}
}
