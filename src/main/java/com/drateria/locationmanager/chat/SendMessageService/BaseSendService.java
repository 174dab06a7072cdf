/*
 * Base for Runnable send workers: holds the Application and uid its constructor receives, for
 * subclasses to use.
 */
package com.drateria.locationmanager.chat.SendMessageService;

import android.app.Application;

public abstract class BaseSendService implements Runnable {
    protected String uid;
    protected Application application;

    protected BaseSendService(Application application, String uid) {
        this.application = application;
        this.uid = uid;
    }
}
