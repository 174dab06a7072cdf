/*
 * Abstract serializable base for chat messages, holding what private and group messages share:
 * direction, type, body, local file path and remote URL, send status, sender, recipient,
 * timestamp, file name and audio state. Subclasses fill it through the setters or write the
 * protected fields directly. The constants give the expected codes: FLAG_OUT and FLAG_IN for
 * direction, -1, 0 and 1 for send results, and 0 and 1 for the audio-listened flag. No setter
 * checks its value, so any string or int is stored as passed.
 */
package com.drateria.locationmanager.chat.bean;

import java.io.Serializable;

/**
 * @description 聊天信息抽象基类
 */
public abstract class BaseMessageInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized messages readable after compatible changes to the
	 * class; without it the JVM derives one from the class shape.
	 */
	private static final long serialVersionUID = 7211358440258972475L;
	/**
	 * 消息已发送
	 */
	public static final String FLAG_OUT = "OUT";
	/**
	 * 收到一条消息
	 */
	public static final String FLAG_IN = "IN";
	/**
	 * 语音已经听
	 */
	public static final int IS_AUDIO_LISTENED = 1;
	/**
	 * 没有听语音
	 */
	public static final int IS_AUDIO_LISTENED_NOT = 0;

	/**
	 * 本地数据库自增长id
	 */
	protected String id;
	/**
	 * 消息的uid
	 */
	protected String msgId;
	/**
	 * 信息方向FLAG_OUT表示自己发出的信息，FLAG_IN表示自己收到的信息
	 */
	protected String flag;
	/**
	 * 消息类型
	 */
	protected String msgType;
	/**
	 * 这个是消息的主体内容
	 */
	private String msgBody;
	/**
	 * 本地文件路径
	 */
	private String msgLocalPath;
	/**
	 * 消息的资源文件路径
	 */
	private String msgUrl;
	/**
	 * 是否发送成功，0是正在发送， 1是发送成功，-1是发送失败
	 */
	private int isSendSuccessed;

	/**
	 * 发送方的名字
	 */
	private String fromName;
	/**
	 * 该条信息发送者的id
	 */
	private String fromId;
	/**
	 * 发送方的头像
	 */
	private String fromAvatar;

	/**
	 * 该信息接收者的ID，私聊时为好友id，群聊时为群id
	 */
	protected String toId;
	/**
	 * 该信息接收者的名称，群聊时为群名称
	 */
	protected String toName;
	/**
	 * 该消息的发送时间
	 */
	protected String timestamp;
	/**
	 * id信息，用来找到对应的外键
	 */
	private String foreignIdInHistory;
	/**
	 * 文件名字
	 */
	protected String fileName;
	/**
	 * 语音时长
	 */
	protected String audioLength;
	/**
	 * 是否听过语音
	 */
	protected int isAudioListened;

	/** 发送结果-失败。 */
	public static final int SEND_RESULT_FAILED = -1;

	/** 发送结果-发送中。 */
	public static final int SEND_RESULT_SENDING = 0;

	/** 发送结果-成功。 */
	public static final int SEND_RESULT_SUCCESSED = 1;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/**
	 * Expected to be FLAG_OUT or FLAG_IN, but nothing here enforces that.
	 */
	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}

	public String getMsgLocalPath() {
		return msgLocalPath;
	}

	public void setMsgLocalPath(String msgLocalPath) {
		this.msgLocalPath = msgLocalPath;
	}

	public String getMsgUrl() {
		return msgUrl;
	}

	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}

	/**
	 * Until setIsSendSuccessed is called this returns 0, the int default, which equals
	 * SEND_RESULT_SENDING, so a fresh message reads as still sending.
	 */
	public int getIsSendSuccessed() {
		return isSendSuccessed;
	}

	public void setIsSendSuccessed(int isSendSuccessed) {
		this.isSendSuccessed = isSendSuccessed;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromAvatar() {
		return fromAvatar;
	}

	public void setFromAvatar(String fromAvatar) {
		this.fromAvatar = fromAvatar;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getForeignIdInHistory() {
		return foreignIdInHistory;
	}

	public void setForeignIdInHistory(String foreignIdInHistory) {
		this.foreignIdInHistory = foreignIdInHistory;
	}

	/**
	 * Holds a friend id for private chat or a group id for group chat; GroupMessageInfo.setGroupid
	 * also writes this field.
	 */
	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getAudioLength() {
		return audioLength;
	}

	public void setAudioLength(String audioLength) {
		this.audioLength = audioLength;
	}

	/**
	 * Defaults to 0, which is IS_AUDIO_LISTENED_NOT, until setAudioListened runs.
	 */
	public int getIsAudioListened() {
		return isAudioListened;
	}

	/**
	 * One-way: sets the literal 1, the same value as IS_AUDIO_LISTENED. The base class offers no
	 * way to reset it to 0; GroupMessageInfo adds setIsAudioListened for that.
	 */
	public void setAudioListened() {
		this.isAudioListened = 1;
	}

	@Override
	public String toString() {
		// Prints every field, including the message body and local path; fileName appears under
		// the key "filename".
		return "BaseMessageInfo{" + "id='" + id + '\'' + ", msgId='" + msgId
				+ '\'' + ", flag='" + flag + '\'' + ", msgType='" + msgType
				+ '\'' + ", msgBody='" + msgBody + '\'' + ", msgLocalPath='"
				+ msgLocalPath + '\'' + ", msgUrl='" + msgUrl + '\''
				+ ", isSendSuccessed=" + isSendSuccessed + ", fromName='"
				+ fromName + '\'' + ", fromId='" + fromId + '\''
				+ ", fromAvatar='" + fromAvatar + '\'' + ", toId='" + toId
				+ '\'' + ", toName='" + toName + '\'' + ", filename='"
				+ fileName + '\'' + ", audioLength='" + audioLength + '\''
				+ ", isAudioListened=" + isAudioListened + ", timestamp='"
				+ timestamp + '\'' + ", foreignIdInHistory='"
				+ foreignIdInHistory + '\'' + '}';
	}


}
