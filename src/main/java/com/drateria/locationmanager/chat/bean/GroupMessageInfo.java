/*
 * Group chat message. setGroupid and setGroupname also write the base toId and toName, so code
 * that reads only the base recipient fields sees the group. The id-bearing constructor chains to
 * the fourteen-argument one and then sets the listened state and id. Several overrides simply
 * return or set the same base field.
 */
package com.drateria.locationmanager.chat.bean;

/**
 * @description 群聊信息实体类
 */
public class GroupMessageInfo extends BaseMessageInfo {
	private static final long serialVersionUID = -656661544214979383L;
	/**
	 * 该群聊id
	 */
	private String groupid;
	/**
	 * 该群聊name
	 */
	private String groupname;
	

	@Override
	public String toString() {
		// Prints its own fields, then appends super.toString(), so filename, audioLength and
		// isAudioListened appear twice.
		return "GroupMessageInfo{" + "groupid='" + groupid + '\''
				+ ", groupname='" + groupname + '\'' + ", filename='"
				+ fileName + '\'' + ", audioLength='" + audioLength + '\''
				+ ", isAudioListened=" + isAudioListened + '}' + super.toString();
	}



	public GroupMessageInfo(String id, String fromId, String fromName,
			String fromAvatar, String groupId, String groupName, String msgBody, String msgLocalPath,
			String msgUrl, String filename, String msgType,
			String audioLength, int isSendSuccessed, String timestamp, int isAudioListened, String flag) {
		// Listened state and id are applied after the chained constructor, which leaves both at
		// defaults.
		this(fromId, fromName, fromAvatar, groupId, groupName, msgBody, msgLocalPath, msgUrl, filename, msgType, audioLength, isSendSuccessed, timestamp, flag);
		setIsAudioListened(isAudioListened);
		setId(id);
	}
	
	/***
	 * @param fromId
	 * @param fromName
	 * @param fromAvatar
	 * @param groupId
	 * @param groupName
	 * @param msgBody
	 * @param msgLocalPath
	 * @param msgUrl
	 * @param filename
	 * @param msgType
	 * @param audioLength
	 * @param isSendSuccessed
	 * @param timestamp
	 * @param flag
	 */
	public GroupMessageInfo(String fromId, String fromName,
			String fromAvatar, String groupId, String groupName,String msgBody,  String msgLocalPath,
			String msgUrl, String filename, String msgType, String audioLength,
			int isSendSuccessed, String timestamp,  String flag) {
		// id stays null and isAudioListened stays 0 in this constructor.
		super();
		this.setFromName(fromName);
		this.setFromId(fromId);
		this.setFromAvatar(fromAvatar);
		this.setMsgType(msgType);
		this.setMsgBody(msgBody);
		this.setMsgLocalPath(msgLocalPath);
		this.setMsgUrl(msgUrl);
		this.setIsSendSuccessed(isSendSuccessed);
		this.setTimestamp(timestamp);
		this.setFlag(flag);
		this.setFilename(filename);
		// Going through the setters rather than the fields is what fills the base toId and toName
		// as well.
		this.setGroupid(groupId);
		this.setGroupname(groupName);
		this.audioLength = audioLength;
	}

	/****
	 * @param fromId
	 * @param fromName
	 * @param fromAvatar
	 * @param groupId
	 * @param groupName
	 * @param msgBody
	 * @param msgType
	 * @param isSendSuccessed
	 * @param timestamp
	 * @param flag
	 */
	public GroupMessageInfo(String fromId, String fromName,
			String fromAvatar, String groupId, String groupName, String msgBody, 
			String msgType, int isSendSuccessed, String timestamp,  String flag) {
		// Leaves msgLocalPath, msgUrl, fileName and audioLength null.
		super();
		this.setFromName(fromName);
		this.setFromId(fromId);
		this.setFromAvatar(fromAvatar);
		this.setMsgType(msgType);
		this.setMsgBody(msgBody);
		this.setIsSendSuccessed(isSendSuccessed);
		this.setTimestamp(timestamp);
		this.setFlag(flag);
		this.setGroupid(groupId);
		this.setGroupname(groupName);
	}

	/****
	 * 设置群id
	 * @param groupid
	 */
	public void setGroupid(String groupid) {
		this.groupid = groupid;
		// Keeps the base recipient id in step with groupid; calling the base setToId directly
		// would update toId but leave groupid unchanged.
		super.setToId(groupid);
	}

	/****
	 * 设置群名称
	 * @param groupname
	 */
	public void setGroupname(String groupname) {
		this.groupname = groupname;
		// Same mirroring for the name: toName follows groupname.
		super.setToName(groupname);
	}

	/****
	 * 设置信息文件名称
	 * @param filename
	 */
	public void setFilename(String filename) {
		// Writes the same base field as the inherited setFileName.
		this.fileName = filename;
	}

	/***
	 * 设置语音信息语音长度
	 * @param audioLength
	 */
	@Override
	public void setAudioLength(String audioLength) {
		this.audioLength = audioLength;
	}


	/****
	 * 语音是否播放
	 * @param isAudioListened
	 */
	public void setIsAudioListened(int isAudioListened) {
		// Accepts any int; expected values are IS_AUDIO_LISTENED and IS_AUDIO_LISTENED_NOT.
		this.isAudioListened = isAudioListened;
	}

	@Override
	public String getFlag() {
		return flag;
	}

	@Override
	public void setFlag(String flag) {
		this.flag = flag;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	@Override
	public String getTimestamp() {
		return timestamp;
	}

	public String getFilename() {
		return fileName;
	}

	@Override
	public String getAudioLength() {
		return audioLength;
	}

	@Override
	public int getIsAudioListened() {
		return isAudioListened;
	}

	/***
	 * 语音信息已经播放
	 */
	@Override
	public void setAudioListened() {
		// Same effect as the base version: both set the value 1.
		isAudioListened = IS_AUDIO_LISTENED;
	}
}
