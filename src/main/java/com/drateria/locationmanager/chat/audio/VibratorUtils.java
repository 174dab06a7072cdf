/*
 * Vibrates the device for the given number of milliseconds through the Context's vibrator system
 * service.
 */
package com.drateria.locationmanager.chat.audio;

import android.content.Context;
import android.os.Vibrator;

public final class VibratorUtils {

    /**
     * 让手机震动
     */
    public static void vibrate2(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }
}
