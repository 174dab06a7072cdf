/*
 * Shows an unread-message count on the app's launcher icon, using whichever channel matches the
 * device manufacturer. setBadgeCount caps the count and picks a sender; the Sony, Samsung and
 * Huawei senders each broadcast or call the launcher with the package name plus the class name of
 * the launcher activity, which getLauncherClassName resolves. The Xiaomi sender first tries to
 * attach the count to a Notification by reflection. If that fails, it falls back to a broadcast.
 */
package com.drateria.locationmanager.chat.audio;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;

import java.lang.reflect.Field;

/**
 * 各厂商桌面角标设置
 */
public class BadgeUtils {
    public static int badgeCount = 0;

    /**
     * Negative counts are ignored. On a manufacturer other than the four matched below, the call
     * only logs.
     */
    public static void setBadgeCount(Context context, int count) {
        if (count < 0) {
            return;
        }

        // Caps the value at 99, so a count of 150 is sent as 99 and 0 stays 0.
        count = Math.max(0, Math.min(count, 99));
        Logger.info("TAG", "BadgeUtils.setBadgeCount: " + count);
        // Xiaomi and Sony must match the manufacturer string exactly, ignoring case. Samsung and
        // Huawei only need to appear somewhere in the lowercased string.
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) { //小米角标
            sendXiaomiBadge(context, count);
        } else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("sony")) { // 索尼系列，写一块
            sendSonyBadge(context, count);
        } else if (Build.MANUFACTURER.toLowerCase().contains("samsung")) { // 三星系列，写一块
            sendSamsungBadge(context, count);
        } else if (Build.MANUFACTURER.toLowerCase().contains("huawei")) { // 华为系列，写一块
            sendHuaweiBadge(context, count);
        }
    }

    /**
     * 小米角标设置
     *
     * @param context {@link Context}
     * @param count   红点数量，0为不显示
     */
    @SuppressLint("NewApi")
    public static void sendXiaomiBadge(Context context, int count) {
        boolean error = true;
        Logger.debug("cx","cx");
        Notification notification = null;
        try {
            // The count appears in both the title and the ticker text, so 3 gives the same "3
            // unread" text in both.
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle("你有" + String.valueOf(count) + "条未读消息");
            builder.setTicker("你有" + String.valueOf(count) + "条未读消息");
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
            notification = builder.getNotification();
            // Throws if the class does not exist on this device, which sends control to the
            // broadcast fallback in the catch block.
            Class miuiNotificationClass = Class.forName("android.app.MiuiNotification");
            Logger.debug("cx","ddddddddddddddddddddddddd");
            if (miuiNotificationClass != null) {
                Logger.debug("xx","xx");
                Object miuiNotification = miuiNotificationClass.newInstance();
                Logger.debug("xx","xx1");
                // Sets the private messageCount field on a new instance, then stores that instance
                // in the Notification's public extraNotification field.
                Field field = miuiNotificationClass.getDeclaredField("messageCount");
                Logger.debug("xx","xx2");
                field.setAccessible(true);
                Logger.debug("xx","xx3");
                field.set(miuiNotification, count);
                Logger.debug("xx","xx4");
                field = notification.getClass().getField("extraNotification");
                Logger.debug("xx","xx5");
                field.setAccessible(true);
                Logger.debug("xx","xx6");
                field.set(notification, miuiNotification);
                Logger.debug("xx","xx7");
            }
        } catch (Exception e) {
            Logger.debug("cx", "cccccccccccccccccccccccc,e=" + e.getMessage());
            error = false;
            // Any exception in the reflective path ends up here. The launcher is then told through
            // a broadcast carrying "package/launcherActivity" as the component.
            Intent localIntent = new Intent(
                    "android.intent.action.APPLICATION_MESSAGE_UPDATE");
            localIntent.putExtra(
                    "android.intent.extra.update_application_component_name",
                    context.getPackageName() + "/" + BadgeUtils.getLauncherClassName(context));
            // A count of 0 is sent as empty text. Any other count is sent as its decimal string.
            localIntent.putExtra(
                    "android.intent.extra.update_application_message_text",
                    String.valueOf(count == 0 ? "" : count));
            context.sendBroadcast(localIntent);
        } finally {
            Logger.debug("xx","xx8");
            if (notification != null && error) {
                Logger.debug("xx","xx9");
            }
        }
    }

    /**
     * 索尼角标设置
     *
     * @param context {@link Context}
     * @param count   红点数量，0为不显示
     */
    private static void sendSonyBadge(Context context, int count) {
        // Without a resolvable launcher activity the launcher cannot match the badge, so nothing
        // is sent.
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        // The badge is hidden for 0 and shown for any positive count. The number itself is still
        // sent as text, for example "0".
        boolean isShow = true;
        if (count == 0) {
            isShow = false;
        }
        Intent localIntent = new Intent();
        localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", isShow);//是否显示
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClassName);//启动页
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));//数字
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());//包名

        Logger.info("TAG", "BadgeUtils.sendToSony: localIntent=" + localIntent);
        context.sendBroadcast(localIntent);
    }

    /**
     * 三星角标设置
     *
     * @param context {@link Context}
     * @param count   红点数量，0为不显示
     */
    private static void sendSamsungBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        // Unlike the Sony path, the count goes as an int extra, and 0 is sent as is.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    /**
     * 华为角标设置
     *
     * @param context {@link Context}
     * @param count   红点数量，0为不显示
     */
    private static void sendHuaweiBadge(Context context, int count) {
        if (context == null) {
            return;
        }
        String packageName = context.getPackageName();
        String className = getLauncherClassName(context);
        if (className == null) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", packageName);
            bundle.putString("class", className);
            bundle.putInt("badgenumber", count);
            // The count goes through the launcher's content provider call rather than a broadcast.
            // Failures are logged and swallowed.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("TAG", "BadgeUtils.sendToHuaWei: e=" + e.getMessage());
        }
    }

    /**
     * Finds the activity that handles MAIN with the LAUNCHER category inside this package. The
     * first lookup passes a flag, and if nothing resolves it is retried with no flags.
     */
    private static String getLauncherClassName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setPackage(context.getPackageName());
        intent.addCategory("android.intent.category.LAUNCHER");
        ResolveInfo localResolveInfo = packageManager.resolveActivity(intent, 65536);
        if (localResolveInfo == null) {
            localResolveInfo = packageManager.resolveActivity(intent, 0);
        }
        // The result is the fully qualified activity class name that every sender above pairs with
        // the package name.
        return localResolveInfo.activityInfo.name;
    }
}
