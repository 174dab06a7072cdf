/*
 * Gives services shared helpers: validity checks through CheckUtils, string reads from
 * PreferenceStore, and warning logs through Logger. Subclasses inherit className, which holds the
 * concrete subclass's simple name.
 */
package com.drateria.base.service;

import android.app.Service;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.Logger;
import com.drateria.base.util.PreferenceStore;

/**
 * BaseService
 */
public abstract class BaseService extends Service {

    /** Class's Name */
    protected String className = getClass().getSimpleName();

    /**
     * check object if valid
     */
    protected boolean isValid(final Object object) {
        return CheckUtils.isValid(object);
    }

    /**
     * get preference
     */
    public String getPreference(final String key) {
        // The store is looked up with the application object, so the service must already be
        // attached.
        return PreferenceStore.getInstance(getApplication()).getString(key);
    }

    /**
     * print a warning log
     */
    public void logWarning(String tag, String msg) {
        Logger.warn(tag, msg);
    }
}
