/*
 * Pairs a user's uid and optional record id with a remote avatar URL and a local file path.
 * Equality and hashing use only id and uid, so beans for the same user compare equal even when
 * their URLs or paths differ.
 */
package com.drateria.locationmanager.chat.bean;

/**
 * 用户头像bean
 *
 */
public class UserHeadBean {

    private String id;
    private String uid;
    private String headUrl;
    private String headLocalPath;

    public UserHeadBean(String id, String uid, String headUrl, String headLocalPath) {
        this.id=id;
        this.uid=uid;
        this.headUrl=headUrl;
        this.headLocalPath=headLocalPath;
    }

    /**
     * Leaves id null. Such a bean equals only another bean whose id is also null and whose uid
     * matches.
     */
    public UserHeadBean(String uid, String headUrl, String headLocalPath) {
        this.uid=uid;
        this.headUrl=headUrl;
        this.headLocalPath=headLocalPath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getHeadLocalPath() {
        return headLocalPath;
    }

    public void setHeadLocalPath(String headLocalPath) {
        this.headLocalPath = headLocalPath;
    }

    /**
     * Built from id and uid alone, in step with equals. With both null the result is 31 * (31 * 1
     * + 0) + 0 = 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((uid == null) ? 0 : uid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        UserHeadBean other = (UserHeadBean) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (uid == null) {
            if (other.uid != null)
                return false;
        } else if (!uid.equals(other.uid))
            return false;
        return true;
    }

}
