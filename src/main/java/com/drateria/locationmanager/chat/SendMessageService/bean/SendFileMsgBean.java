/*
 * Holds the details of one file message being prepared for sending: sender and receiver ids,
 * whether it goes to a group, its index, type, time and source file path, and the results of
 * encrypting the file. After construction only time, isOriginalPicture and the two encryption
 * fields can be changed; the constructor fixes the rest.
 */
package com.drateria.locationmanager.chat.SendMessageService.bean;

public class SendFileMsgBean {
    private  boolean isOriginalPicture;//是否原图（图片时候用）
    private  String createEncryptPath;//对文件加密后的临时路径
    private  boolean isEncryptFileSuccess;//文件加密是否成功(错误或成功)

    public boolean isEncryptFileSuccess() {
        return isEncryptFileSuccess;
    }

    public void setEncryptFileSuccess(boolean encryptFileSuccess) {
        isEncryptFileSuccess = encryptFileSuccess;
    }

    public boolean isOriginalPicture() {
        return isOriginalPicture;
    }

    public void setOriginalPicture(boolean originalPicture) {
        isOriginalPicture = originalPicture;
    }

    public String getCreateEncryptPath() {
        return createEncryptPath;
    }

    public void setCreateEncryptPath(String createEncryptPath) {
        this.createEncryptPath = createEncryptPath;
    }

    /**
     * isOriginalPicture starts false and createEncryptPath starts null until they are set.
     */
    public SendFileMsgBean(String mUid, String toUid, boolean isSendGroupFile, long insertMessageIndex, String trueName, String messageType, long time, String filePath) {
        this.mUid = mUid;
        this.toUid = toUid;
        this.isSendGroupFile = isSendGroupFile;
        this.insertMessageIndex = insertMessageIndex;
        this.trueName = trueName;
        this.messageType = messageType;
        this.time = time;
        this.filePath = filePath;
        // Encryption success starts as true, so the bean reads as a success until
        // setEncryptFileSuccess(false) is called.
        this.isEncryptFileSuccess = true;
    }

    private String mUid;
    private String toUid;
    private boolean isSendGroupFile;
    private long insertMessageIndex;
    private String trueName;
    private String messageType;
    private long time;
    private String filePath;
    public String getmUid() {
        return mUid;
    }

    public String getToUid() {
        return toUid;
    }

    public boolean isSendGroupFile() {
        return isSendGroupFile;
    }

    public long getInsertMessageIndex() {
        return insertMessageIndex;
    }

    public String getTrueName() {
        return trueName;
    }

    public String getMessageType() {
        return messageType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Includes every field except isOriginalPicture.
     */
    @Override
    public String toString() {
        return "SendFileMsgBean{" +
                "mUid='" + mUid + '\'' +
                ", toUid='" + toUid + '\'' +
                ", isSendGroupFile=" + isSendGroupFile +
                ", insertMessageIndex=" + insertMessageIndex +
                ", trueName='" + trueName + '\'' +
                ", messageType='" + messageType + '\'' +
                ", time=" + time +
                ", filePath='" + filePath + '\'' +
                ", createEncryptPath='" + createEncryptPath + '\'' +
                ", isEncryptFileSuccess=" + isEncryptFileSuccess +
                '}';
    }
}
