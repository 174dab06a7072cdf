/*
 * Base receiver that gives subclasses the app's WhereApplication from any Context passed to
 * onReceive.
 */
package com.drateria.locationmanager.base;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.drateria.locationmanager.application.WhereApplication;

public abstract class WhereBaseBroadcastReceiver extends BroadcastReceiver {

    protected WhereApplication getWhereApplication(Context context) {
        // Uses the application context, so it works for any Context; the cast fails if the app's
        // Application class is not WhereApplication.
        return (WhereApplication) context.getApplicationContext();
    }

}
