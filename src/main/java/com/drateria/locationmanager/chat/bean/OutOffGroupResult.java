/*
 * Response for leaving a group: an int rt code, a ResMsg and an inner holder for one status
 * string. Each field has a getter and setter and no other logic.
 */
package com.drateria.locationmanager.chat.bean;

/**
 * @Description: 退群回调实体类
 */
public class OutOffGroupResult {

    private int rt;
    private ResMsg msg;
    private OutoffgroupStatutsResult info;

    public ResMsg getMsg() {
        return msg;
    }

    public void setMsg(ResMsg msg) {
        this.msg = msg;
    }

    public OutoffgroupStatutsResult getInfo() {
        return info;
    }

    public void setInfo(OutoffgroupStatutsResult info) {
        this.info = info;
    }

    public int getRt() {
        return rt;
    }

    public void setRt(int rt) {
        this.rt = rt;
    }

    /**
     * Non-static inner class, so creating one needs an enclosing OutOffGroupResult instance.
     */
    public class OutoffgroupStatutsResult {
        private String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

}
