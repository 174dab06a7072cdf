/*
 * Gson target for the server's reply to a send: rt is the result code, msg carries a code and
 * text, and info carries a resource id and URL. SendMessageQueue treats an rt of 1 as success and
 * otherwise checks msg's code. A field that is absent from the JSON keeps its default, 0 or null.
 */
package com.drateria.locationmanager.chat.SendMessageService.bean;

public class UpLoadFileSuccessResultBean {

    private int rt;

    private Info info;

    /**
     * The queue reads this only when rt is not 1; if it is null at that point, reading its code
     * throws and the item is reported as failed.
     */
    private Msg msg;

    public int getRt() {
        return rt;
    }

    public Info getInfo() {
        return info;
    }

    public Msg getMsg() {
        return msg;
    }

    public class Info {

        private int resid;
        private String resurl;

        public Info(int resid, String resurl) {
            this.resid = resid;
            this.resurl = resurl;
        }

        public int getResid() {
            return resid;
        }

        public String getResurl() {
            return resurl;
        }

        @Override
        public String toString() {
            return "Info{" +
                    "resid=" + resid +
                    ", resurl='" + resurl + '\'' +
                    '}';
        }
    }

    public class Msg {

        private String code;
        private String txt;

        public Msg(String code, String txt) {
            this.code = code;
            this.txt = txt;
        }

        public String getCode() {
            return code;
        }

        public String getTxt() {
            return txt;
        }

        @Override
        public String toString() {
            return "Msg{" +
                    "code='" + code + '\'' +
                    ", txt='" + txt + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "UpLoadFileSuccessResultBean{" +
                "rt=" + rt +
                ", info=" + info +
                ", msg=" + msg +
                '}';
    }
}
