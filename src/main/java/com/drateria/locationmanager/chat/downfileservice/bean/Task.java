/*
 * Holds one download request: source URL, save directory, result callback, and chat details that
 * the service copies into the result Bundle. downType selects audio, picture or file, and only
 * those three are downloaded. equals and hashCode compare every field except falg, so the
 * service's duplicate check treats two tasks as the same when URL, path, callback, ids, index,
 * type, time and group flag all match.
 */
package com.drateria.locationmanager.chat.downfileservice.bean;

import com.drateria.locationmanager.chat.downfileservice.DownLoadFileService;

import java.io.Serializable;

/**
 * 文件下载任务
 */
public final class Task implements Serializable {

    private static final long serialVersionUID = -6599768736602447740L;
    /**
     * 下载的url
     */
    private String url;
    /**
     * 下载位置
     */
    private String savePath;

    // 回调
    private DownLoadFileService.Callback myDownLoadFile;
    /**
     * Passed back to the callback as a decimal string under "insertIndex".
     */
    private long insertIndex;
    // 下载文件类型 0音频 1图片 2文件
    private int downType;
    // 自己或发送者的id
    private String meOrSenderUid;
    // 好友或群的id
    private String friendOrGroupId;
    // 是群或单聊
    private boolean isGroupOrChatting;
    // 发送时间
    private String time;
    // 标记
    private String falg;

    /**
     * 音频
     */
    public static final int DOWN_AUDIO = 0;
    /**
     * 图片
     */
    public static final int DOWN_PIC = 1;
    /**
     * 文件
     */
    public static final int DOWN_FILE = 2;

    /**
     * @param insertFormUid 好友或群的id
     * @param time          发送时间
     */
    public Task(boolean isGroupOrChatting, DownLoadFileService.Callback myDownLoadFile, String url, String meUid, String insertFormUid, String savePath, int downType, long insertIndex, String time, String falg) {
        // meUid is stored as meOrSenderUid and insertFormUid as friendOrGroupId. For the normal
        // download result, the service reports friendOrGroupId as "formUid" and meOrSenderUid as
        // "toUid".
        this.isGroupOrChatting = isGroupOrChatting;
        this.myDownLoadFile = myDownLoadFile;
        this.url = url;
        meOrSenderUid = meUid;
        this.friendOrGroupId = insertFormUid;
        this.savePath = savePath;
        this.downType = downType;
        this.insertIndex = insertIndex;
        this.time = time;
        this.falg = falg;
    }

    public String getFriendOrGroupId() {
        return friendOrGroupId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public DownLoadFileService.Callback getMyDownLoadFile() {
        return myDownLoadFile;
    }

    public void setMyDownLoadFile(DownLoadFileService.Callback myDownLoadFile) {
        this.myDownLoadFile = myDownLoadFile;
    }

    public long getInsertIndex() {
        return insertIndex;
    }

    public void setInsertIndex(long insertIndex) {
        this.insertIndex = insertIndex;
    }

    public int getDownType() {
        return downType;
    }

    public void setDownType(int downType) {
        this.downType = downType;
    }

    public String getMeOrSenderUid() {
        return meOrSenderUid;
    }

    public void setMeOrSenderUid(String meOrSenderUid) {
        this.meOrSenderUid = meOrSenderUid;
    }

    public String getTime() {
        return time;
    }

    public boolean isGroupOrChatting() {
        return isGroupOrChatting;
    }

    public String getFalg() {
        return falg;
    }

    /**
     * Mixes the same fields that equals compares, so tasks that are equal always hash alike, as
     * ArrayDeque.contains and any hashed collection need. Leaving falg out means two tasks that
     * differ only in falg count as duplicates.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + downType;
        result = prime * result + ((meOrSenderUid == null) ? 0 : meOrSenderUid.hashCode());
        // Folds the long into an int by XOR-ing its high and low halves. For example, 0x100000002
        // gives 0x100000002 ^ 0x1 = 0x100000003, and the cast keeps 3.
        result = prime * result + (int) (insertIndex ^ (insertIndex >>> 32));
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (isGroupOrChatting ? 1231 : 1237);
        result = prime * result + ((myDownLoadFile == null) ? 0 : myDownLoadFile.hashCode());
        result = prime * result + ((savePath == null) ? 0 : savePath.hashCode());
        result = prime * result + ((time == null) ? 0 : time.hashCode());
        result = prime * result + ((friendOrGroupId == null) ? 0 : friendOrGroupId.hashCode());
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        return result;
    }

    /**
     * Compares field by field and treats two nulls as equal. The callback is compared with its own
     * equals, which for most listeners means the same object.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The class is final, so the exact-class check and instanceof would give the same answer
        // here.
        if (getClass() != obj.getClass())
            return false;
        Task other = (Task) obj;
        if (downType != other.downType)
            return false;
        if (meOrSenderUid == null) {
            if (other.meOrSenderUid != null)
                return false;
        } else if (!meOrSenderUid.equals(other.meOrSenderUid))
            return false;
        if (insertIndex != other.insertIndex)
            return false;
        if (isGroupOrChatting != other.isGroupOrChatting)
            return false;
        if (myDownLoadFile == null) {
            if (other.myDownLoadFile != null)
                return false;
        } else if (!myDownLoadFile.equals(other.myDownLoadFile))
            return false;
        if (savePath == null) {
            if (other.savePath != null)
                return false;
        } else if (!savePath.equals(other.savePath))
            return false;
        if (time == null) {
            if (other.time != null)
                return false;
        } else if (!time.equals(other.time))
            return false;
        if (friendOrGroupId == null) {
            if (other.friendOrGroupId != null)
                return false;
        } else if (!friendOrGroupId.equals(other.friendOrGroupId))
            return false;
        if (url == null) {
            if (other.url != null)
                return false;
        } else if (!url.equals(other.url))
            return false;
        return true;
    }
}
