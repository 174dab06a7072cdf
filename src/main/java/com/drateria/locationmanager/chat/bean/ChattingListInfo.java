package com.drateria.locationmanager.chat.bean;

import com.drateria.locationmanager.chat.systemmessage.bean.SysMessage;

/**
 * One conversation row of table_chattingHistory_recent: who the conversation is with
 * (friendOrGroupUid), who wrote the last message (meOrFriendUid), its name, avatar and the
 * summary of the last message. The system notices share one row whose two ids are "1000000".
 */
public class ChattingListInfo {
	/** 数据库主键，只有从数据库读出的会话才有 */
	private String _id;
	/** 当前登录用户uid */
	private String currentUid;
	/** 最后一条消息的发送者uid */
	private String meOrFirendUid;
	/** 好友uid或群ID */
	private String firendOrGroupId;
	/** 好友或群的名称 */
	private String nickName;
	/** 最后一条消息的摘要 */
	private String content;
	/** 最后一条消息的类型 */
	private String msgType;
	/** 最后一条消息的时间 */
	private String sendTime;
	/** "IN" 或 "OUT" */
	private String flag;
	/** 头像地址 */
	private String avatar;

	public ChattingListInfo(String currentUid, String meOrFirendUid,
			String firendOrGroupId, String nickName, String content,
			String msgType, String sendTime, String flag, String avatar) {
		this.currentUid = currentUid;
		this.meOrFirendUid = meOrFirendUid;
		this.firendOrGroupId = firendOrGroupId;
		this.nickName = nickName;
		this.content = content;
		this.msgType = msgType;
		this.sendTime = sendTime;
		this.flag = flag;
		this.avatar = avatar;
	}

	public ChattingListInfo(String _id, String currentUid, String meOrFirendUid,
			String firendOrGroupId, String nickName, String content,
			String msgType, String sendTime, String flag, String avatar) {
		this(currentUid, meOrFirendUid, firendOrGroupId, nickName, content,
				msgType, sendTime, flag, avatar);
		this._id = _id;
	}

	/**
	 * The conversation row of the system notices: both ids are SysMessage.SYSTEM_ID ("1000000"),
	 * msgType is "sys" and content is the notice's plain text.
	 */
	public ChattingListInfo(SysMessage sysMsg) {
		this(sysMsg.getSid(), SysMessage.SYSTEM_ID, SysMessage.SYSTEM_ID,
				sysMsg.getShowTitle(), sysMsg.getShowContent(), "sys",
				sysMsg.getsTimestamp(), "IN", sysMsg.getsAvatar());
	}

	public String get_id() {
		return _id;
	}

	public String getCurrentUid() {
		return currentUid;
	}

	public String getMeOrFirendUid() {
		return meOrFirendUid;
	}

	public String getFirendOrGroupId() {
		return firendOrGroupId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getContent() {
		return content;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getFlag() {
		return flag;
	}

	public String getAvatar() {
		return avatar;
	}

	@Override
	public String toString() {
		return "ChattingListInfo [_id=" + _id + ", currentUid=" + currentUid
				+ ", meOrFirendUid=" + meOrFirendUid + ", firendOrGroupId="
				+ firendOrGroupId + ", nickName=" + nickName + ", content="
				+ content + ", msgType=" + msgType + ", sendTime=" + sendTime
				+ ", flag=" + flag + ", avatar=" + avatar + "]";
	}
}
