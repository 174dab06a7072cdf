package com.drateria.locationmanager.chat.SendMessageService.payload;

/**
 * Base of every payload the send queue posts (PeerchatBean, MulchatRequest). flag is the row id
 * of the local message, handed back to the listener with the result; it is transient, so it is
 * not part of the JSON sent to the server.
 */
public class SendMessageCallback {
	/** 本地消息的数据库主键 */
	private transient long flag;

	public long getFlag() {
		return flag;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}
}
