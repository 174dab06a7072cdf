/*
 * Holds a one-to-one message payload whose fields are set once by the constructor; only touid can
 * be read back, and toString also shows the inherited flag.
 */
package com.drateria.locationmanager.chat.SendMessageService.bean;

import com.drateria.locationmanager.chat.SendMessageService.payload.SendMessageCallback;

/**
 * Payload of f=peerchat (one-to-one message):
 * {"uid":"<me>","touid":"<friend>","msgtype":"txt","msg":"<Msg JSON text>","msgid":"<ms>"}.
 */
public class PeerchatBean extends SendMessageCallback {
	/** 发送者uid */
	private String uid;
	/** 接收者uid */
	private String touid;
	/** 消息类型 */
	private String msgtype;
	/** 消息内容（Msg 的 JSON 文本） */
	private String msg;
	/** 消息的唯一ID（毫秒时间） */
	private String msgid;

	public PeerchatBean(String uid, String touid, String msgtype, String msg,
			String msgid) {
		// super() leaves the inherited flag at 0 until setFlag is called, so a bean logged before
		// that shows flag=0.
		super();
		this.uid = uid;
		this.touid = touid;
		this.msgtype = msgtype;
		this.msg = msg;
		this.msgid = msgid;
	}

	public String getTouid() {
		return touid;
	}

	@Override
	public String toString() {
		return "PeerchatBean [uid=" + uid + ", touid=" + touid + ", msgtype="
				+ msgtype + ", msg=" + msg + ", msgid=" + msgid + ", flag="
				+ getFlag() + "]";
	}
}
