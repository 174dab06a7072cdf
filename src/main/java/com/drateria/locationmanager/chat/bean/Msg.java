/*
 * Pairs a resource URI with a time string and prints both in toString; it has no other logic.
 */
package com.drateria.locationmanager.chat.bean;

/**
 * @description 首页聊天消息实体类
 */
public class Msg {
    /** 资源地址。 */
    private String srcUri;
    /** 时间。 */
    private String time;
    public Msg(String srcUri, String time)
    {
        super();
        this.srcUri = srcUri;
        this.time = time;
    }
    public String getSrcUri()
    {
        return srcUri;
    }
    public void setSrcUri(String srcUri)
    {
        this.srcUri = srcUri;
    }
    public String getTime()
    {
        return time;
    }
    public void setTime(String time)
    {
        this.time = time;
    }
    
    @Override
    public String toString()
    {
        return "Msg{" + "srcUri='" + srcUri + '\'' + ", time='" + time + '\'' + '}';
    }
   
}
