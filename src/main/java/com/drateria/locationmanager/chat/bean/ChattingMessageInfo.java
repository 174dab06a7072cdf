/*
 * Private-chat message that adds friendUid to the shared base fields. Every constructor copies
 * toId into friendUid. The database constructor chains to the full one and then adds the local id
 * and the listened state. Equality and hashing use only the local database id, so message content
 * plays no part.
 */
package com.drateria.locationmanager.chat.bean;

/**
 *@desc 聊天信息实体类本地数据库用途
 */
public class ChattingMessageInfo extends BaseMessageInfo {

	private static final long serialVersionUID = 2132222503827946509L;

	// 该消息的私聊好友id
	private String friendUid;

	@Override
	public String toString() {
		// Prints its own fields, then appends super.toString(), so audioLength, fileName and
		// isAudioListened appear twice.
		return "ChattingMessageInfo{" + "friendUid='" + friendUid + '\''
				+ ", audioLength='" + audioLength + '\'' + ", fileName='"
				+ fileName + '\'' + ", isAudioListened=" + isAudioListened
				+ '}' + super.toString();
	}


	/**
	 * Leaves id, fromAvatar and isAudioListened at their defaults: null, null and 0.
	 */
	public ChattingMessageInfo(String msgId, String flag, String fromId,
							   String toId, String msgType, String msgBody, String fromName,
							   String msgUrl, String msgLocalPath, int isSendSuccessed, String timestamp, String audioLength,
							   String filename) {
		super();
		this.setMsgId(msgId);
		this.setFlag(flag);
		this.setMsgType(msgType);
		this.setMsgBody(msgBody);
		this.setFromId(fromId);
		this.setToId(toId);
		this.setFromName(fromName);
		this.setMsgUrl(msgUrl);
		this.setIsSendSuccessed(isSendSuccessed);
		this.setTimestamp(timestamp);
		this.setMsgLocalPath(msgLocalPath);
		// friendUid is always taken from toId, never from fromId, whatever the flag says.
		this.setFriendUid(toId);
		this.audioLength = audioLength;
		this.fileName = filename;
	}

	/**
	 * Leaves fromName, msgUrl, msgLocalPath, audioLength and fileName null.
	 */
	public ChattingMessageInfo(String msgId, String flag, String fromId,
							   String toId, String msgType, String msgBody, int isSendSuccessed,
							   String timestamp) {
		super();
		this.setMsgId(msgId);
		this.setFlag(flag);
		this.setMsgType(msgType);
		this.setMsgBody(msgBody);
		this.setFromId(fromId);
		this.setToId(toId);
		this.setIsSendSuccessed(isSendSuccessed);
		this.setTimestamp(timestamp);
		this.setFriendUid(toId);
	}

	/**
	 * 从本地数据库创建
	 * @param id
	 * @param msgId
	 * @param flag
	 * @param fromId
	 * @param toId
	 * @param msgType
	 * @param msgBody
	 * @param fromName
	 * @param msgUrl
	 * @param msgLocalPath
	 * @param isSendSuccessed
	 * @param timestamp
	 * @param audioLength
	 * @param filename
	 * @param isAudioListened
	 */
	public ChattingMessageInfo(String id, String msgId, String flag,
							   String fromId, String toId, String msgType, String msgBody,
							   String fromName, String msgUrl, String msgLocalPath, int isSendSuccessed,
							   String timestamp, String audioLength, String filename, int isAudioListened) {
		// id and isAudioListened are set after the chained constructor, which never touches them,
		// so the database values stay.
		this(msgId, flag, fromId, toId, msgType, msgBody, fromName,
				msgUrl, msgLocalPath, isSendSuccessed, timestamp, audioLength,
				filename);
		this.setId(id);
		this.isAudioListened = isAudioListened;
	}

	public String getFriendUid() {
		return friendUid;
	}

	public void setFriendUid(String friendUid) {
		this.friendUid = friendUid;
	}

	/**
	 * Uses only id. A null id hashes to 31; any other id hashes to 31 plus the string's hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Compares only id, so two messages that both have a null id are equal whatever their content.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChattingMessageInfo other = (ChattingMessageInfo) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
