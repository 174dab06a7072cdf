/*
 * Carries one queued send: f is posted as the form field of the same name, p is turned into JSON
 * and encrypted by PostRequestSender, and the listener receives the outcome from SendMessageQueue.
 * The constructor sets all three fields, and there are no setters.
 */
package com.drateria.locationmanager.chat.SendMessageService.bean;

import com.drateria.locationmanager.chat.SendMessageService.SendMessageQueue;
import com.drateria.locationmanager.chat.SendMessageService.payload.SendMessageCallback;

public class SendRequestBean {
    private String f;
    /**
     * Its getFlag value is passed to the listener as the index.
     */
    private SendMessageCallback p;
    private SendMessageQueue.SendMessageListener sendMessageListener;

    public SendRequestBean(String f, SendMessageCallback p, SendMessageQueue.SendMessageListener sendMessageListener) {
        this.f = f;
        this.p = p;
        this.sendMessageListener = sendMessageListener;
    }

    public String getF() {
        return f;
    }

    public SendMessageCallback getP() {
        return p;
    }

    public SendMessageQueue.SendMessageListener getSendMessageListener() {
        return sendMessageListener;
    }

    @Override
    public String toString() {
        return "SendRequestBean{" +
                "f='" + f + '\'' +
                ", p=" + p +
                ", sendMessageListener=" + sendMessageListener +
                '}';
    }
}
