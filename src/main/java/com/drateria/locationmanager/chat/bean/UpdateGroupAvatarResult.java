/*
 * Holds a group avatar update response: an int result code, a nested holder for the new avatar
 * URL, and a message object.
 */
package com.drateria.locationmanager.chat.bean;

public class UpdateGroupAvatarResult {

    private int rt;

    private GroupPotoResult info;

    private ResMsg msg;

    public int getRt() {
        return rt;
    }

    public void setRt(int rt) {
        this.rt = rt;
    }

    public GroupPotoResult getInfo() {
        return info;
    }

    public void setInfo(GroupPotoResult info) {
        this.info = info;
    }

    public ResMsg getMsg() {
        return msg;
    }

    public void setMsg(ResMsg msg) {
        this.msg = msg;
    }

    /**
     * This is a non-static inner class, so each instance belongs to an outer
     * UpdateGroupAvatarResult.
     */
    public class GroupPotoResult {

        private String avatarurl;

        public String getAvatarurl() {
            return avatarurl;
        }

        public void setAvatarurl(String avatarurl) {
            this.avatarurl = avatarurl;
        }
    }
}
