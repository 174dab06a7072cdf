/*
 * Holds one system notification about friends or groups: the sender's id, name and avatar, the
 * group id and name, the notification kind (smType), the sender's agree or refuse answer
 * (sReqtype) and the local user's handling result. The int code sets are limited to the listed
 * constants by the TYPE and HandlerResult annotations, which are checked only at build time
 * because they have SOURCE retention. equals and hashCode use the same eight request fields and
 * leave out the row key, the handling result, the history index and the display strings. As a
 * result, one notification stays equal to its earlier copy while it is being handled.
 */
package com.drateria.locationmanager.chat.systemmessage.bean;

import android.support.annotation.IntDef;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SysMessage {

    public static final int MSG_TYPE_PUSH_ADDFRD = 0; //PUSH_ADDFRD
    public static final int MSG_TYPE_PUSH_REQADDFRD = 1; //PUSH_REQADDFRD
    public static final int MSG_TYPE_PUSH_DELFRD = 2; //PUSH_DELFRD
    public static final int MSG_TYPE_PUSH_INTOGROUP = 3; //PUSH_INTOGROUP
    public static final int MSG_TYPE_PUSH_ADDTOGROUP = 4; //PUSH_ADDTOGROUP
    public static final int MSG_TYPE_PUSH_REQINVITETOGROUP = 5; //PUSH_REQINVITETOGROUP
    public static final int MSG_TYPE_PUSH_REQINTOGROUP = 6; //PUSH_REQINTOGROUP
    public static final int MSG_TYPE_PUSH_REMOVEGROUPSER = 7; //PUSH_REMOVEGROUPSER
    public static final int MSG_TYPE_PUSH_DISGROUP = 8; //PUSH_DISGROUP

    /**
     * This is the only value the adapter treats as agreement; any other sReqtype reads as a
     * refusal.
     */
    public static final int REQ_TYPE_AGREE = 1;

    public static final String SYSTEM_ID = "1000000";

    /**
     * Values for sHandleResult: negative codes mean ignored or refused, zero means pending and one
     * means agreed.
     */
    public static final int HANDLER_RESULT_REFUSED = -2;
    public static final int HANDLER_RESULT_IGNORE = -1;
    public static final int HANDLER_RESULT_WAITTING = 0;
    public static final int HANDLER_RESULT_AGREE = 1;



    /**
     * Set only by the 11-argument constructor or set_id; the adapter parses it as a long for row
     * ids.
     */
    private String _id; // 数据库主键
    private String sid;
    private String sRequid; // 请求者id
    private String sReqname; // 请求者姓名
    private String sAvatar; // 头像
    private String sGroupid; // 群组id
    private String sGroupname; // 群组名称
    private int sReqtype; // 请求类型：1 同意
    private int smType; // 信息类型
    private int sHandleResult; // 处理结果，0：未处理，1：同意，-1：忽略，-2：拒绝
    private String indexIdInHistory;
    /**
     * Builds the message through the 10-argument constructor, then stores the primary key, which
     * that constructor leaves null.
     */
    public SysMessage(String id, String sid, String sRequid, String sReqname, String sAvatar, String sGroupid, String sGroupname, int sReqtype, int smType, int shandResult, String sTimestamp) {
        this(sid, sRequid, sReqname, sAvatar, sGroupid, sGroupname, sReqtype, smType, shandResult, sTimestamp);
        set_id(id);
    }


    /**
     * Fills every request field through its setter; _id, indexIdInHistory, showTitle and
     * showContent stay null until they are set separately.
     */
    public SysMessage(String sid, String sRequid, String sReqname,
                      String sAvatar, String sGroupid, String sGroupname, int sReqtype,
                      int smType, int shandResult,String sTimestamp) {
        setSid(sid);
        setsRequid(sRequid);
        setsReqname(sReqname);
        setsAvatar(sAvatar);
        setsGroupid(sGroupid);
        setsGroupname(sGroupname);
        setsReqtype(sReqtype);
        setSmType(smType);
        setsHandleResult(shandResult);
        setsTimestamp(sTimestamp);
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getsRequid() {
        return sRequid;
    }

    public void setsRequid(String sRequid) {
        this.sRequid = sRequid;
    }

    public String getsReqname() {
        return sReqname;
    }

    public void setsReqname(String sReqname) {
        this.sReqname = sReqname;
    }

    public String getsGroupid() {
        return sGroupid;
    }

    public void setsGroupid(String sGroupid) {
        this.sGroupid = sGroupid;
    }

    public String getsGroupname() {
        return sGroupname;
    }

    public void setsGroupname(String sGroupname) {
        this.sGroupname = sGroupname;
    }

    public int getsReqtype() {
        return sReqtype;
    }

    public void setsReqtype(int sReqtype) {
        this.sReqtype = sReqtype;
    }

    public int getSmType() {
        return smType;
    }

    /**
     * The TYPE annotation lets lint flag values outside 0 to 8 at build time; at runtime any int
     * is stored.
     */
    public void setSmType( @SysMessage.TYPE int smType) {
        this.smType = smType;
    }

    public int getsHandleResult() {
        return sHandleResult;
    }

    public void setsHandleResult(@HandlerResult int sHandleResult) {
        this.sHandleResult = sHandleResult;
    }

    /**
     * @return the _id
     */
    public String get_id() {
        return _id;
    }

    /**
     * @param id the _id to set
     */
    public void set_id(String id) {
        this._id = id;
    }

    /**
     * @return the sAvatar
     */
    public String getsAvatar() {
        return sAvatar;
    }

    /**
     * @param sAvatar the sAvatar to set
     */
    public void setsAvatar(String sAvatar) {
        this.sAvatar = sAvatar;
    }

    /**
     * @return the sTimestamp
     */
    public String getsTimestamp() {
        return sTimestamp;
    }

    /**
     * @param sTimestamp the sTimestamp to set
     */
    public void setsTimestamp(String sTimestamp) {
        this.sTimestamp = sTimestamp;
    }

    /**
     * Declared after its accessors. It is part of equals and hashCode, so two copies of a request
     * with different timestamps are different messages.
     */
    private String sTimestamp; // 请求时间戳

    public String getIndexIdInHistory() {
        return indexIdInHistory;
    }

    public void setIndexIdInHistory(String indexIdInHistory) {
        this.indexIdInHistory = indexIdInHistory;
    }

    /**
     * Uses the 31-multiplier hash over the same fields as equals, in the same order, counting null
     * strings as 0, so equal messages always hash alike.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (sAvatar == null ? 0 : sAvatar.hashCode());
        result = 31 * result + (sGroupid == null ? 0 : sGroupid.hashCode());
        result = 31 * result + (sGroupname == null ? 0 : sGroupname.hashCode());
        result = 31 * result + (sReqname == null ? 0 : sReqname.hashCode());
        result = 31 * result + sReqtype;
        result = 31 * result + (sRequid == null ? 0 : sRequid.hashCode());
        result = 31 * result + (sTimestamp == null ? 0 : sTimestamp.hashCode());
        result = 31 * result + (sid == null ? 0 : sid.hashCode());
        return 31 * result + smType;
    }

    /**
     * Display strings kept with the message, set only through their setters and left out of equals
     * and hashCode.
     */
    private String showTitle;
    private String showContent;

    public String getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    public String getShowContent() {
        return showContent;
    }

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }

    @Override
    public String toString() {
        return "SysMessage{" +
                "_id='" + _id + '\'' +
                ", sid='" + sid + '\'' +
                ", sRequid='" + sRequid + '\'' +
                ", sReqname='" + sReqname + '\'' +
                ", sAvatar='" + sAvatar + '\'' +
                ", sGroupid='" + sGroupid + '\'' +
                ", sGroupname='" + sGroupname + '\'' +
                ", sReqtype=" + sReqtype +
                ", smType=" + smType +
                ", sHandleResult=" + sHandleResult +
                ", indexIdInHistory='" + indexIdInHistory + '\'' +
                ", sTimestamp='" + sTimestamp + '\'' +
                ", showTitle='" + showTitle + '\'' +
                ", showContent='" + showContent + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a plain SysMessage. After
        // that, each string field is compared null-safely, so two nulls match.
        if (o == null || getClass() != o.getClass()) return false;

        SysMessage that = (SysMessage) o;

        if (sAvatar != null ? !sAvatar.equals(that.sAvatar) : that.sAvatar != null) return false;
        if (sGroupid != null ? !sGroupid.equals(that.sGroupid) : that.sGroupid != null)
            return false;
        if (sGroupname != null ? !sGroupname.equals(that.sGroupname) : that.sGroupname != null)
            return false;
        if (sReqname != null ? !sReqname.equals(that.sReqname) : that.sReqname != null)
            return false;
        if (sReqtype != that.sReqtype) return false;
        if (sRequid != null ? !sRequid.equals(that.sRequid) : that.sRequid != null) return false;
        if (sTimestamp != null ? !sTimestamp.equals(that.sTimestamp) : that.sTimestamp != null)
            return false;
        if (sid != null ? !sid.equals(that.sid) : that.sid != null) return false;
        return smType == that.smType;

    }


    /**
     * Allowed smType values for setSmType; SOURCE retention keeps the annotation out of the
     * compiled class.
     */
    @Documented
    @IntDef({MSG_TYPE_PUSH_ADDFRD, MSG_TYPE_PUSH_REQADDFRD, MSG_TYPE_PUSH_DELFRD, MSG_TYPE_PUSH_INTOGROUP,
            MSG_TYPE_PUSH_ADDTOGROUP, MSG_TYPE_PUSH_REQINVITETOGROUP, MSG_TYPE_PUSH_REQINTOGROUP,
            MSG_TYPE_PUSH_REMOVEGROUPSER, MSG_TYPE_PUSH_DISGROUP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE{}

    /**
     * Allowed sHandleResult values, which are the four HANDLER_RESULT codes.
     */
    @Documented
    @IntDef({HANDLER_RESULT_REFUSED, HANDLER_RESULT_IGNORE, HANDLER_RESULT_WAITTING, HANDLER_RESULT_AGREE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface HandlerResult{}
}
