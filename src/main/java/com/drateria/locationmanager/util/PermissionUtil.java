/*
 * Runs an action after a runtime permission check by calling a method on a target object that
 * carries a matching annotation. A request from a Fragment or an Activity goes to checkPermission.
 * If every permission is already held, the @RequestCodeGranted method whose requestCode matches is
 * invoked. Below API 23, a missing permission invokes the @RequestCodeDenied method instead. On
 * API 23 and above, the system dialog is shown, and its answer must be passed back through
 * onRequestPermissionsResult with the same target object. dispatchResult then picks the granted or
 * denied handler the same way.
 */
package com.drateria.locationmanager.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.drateria.base.util.Logger;

import java.lang.reflect.Method;

public class PermissionUtil {
    public PermissionUtil() {
    }

    /**
     * The fragment receives the annotated callback, while its host activity is used for the
     * checks. A detached fragment has a null activity, so hasAllPermissions reports false.
     */
    public static void requestPermissions3(Fragment object, int requestCode, String... permissions) {
        requestPermissions2(object, object.getActivity(), requestCode, permissions);
    }

    public static void requestPermissions4(Activity object, int requestCode, String... permissions) {
        requestPermissions2(object, object, requestCode, permissions);
    }

    public static void requestPermissions2(Object object, Activity activity, int requestCode, String... permissions) {
        checkPermission(object, activity, requestCode, permissions);
    }

    /**
     * Call this from the host's permission-result callback. The object passed in must be the one
     * holding the annotated handlers.
     */
    public static void onRequestPermissionsResult(Object object, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.log("TAG", "PermissionUtil.onRequestPermissionsResult: permissions=" + permissions.length);
        dispatchResult(object, requestCode, permissions, grantResults);
    }

    private static void checkPermission(Object object, Context mActivity, int requestCode, String... permissions) {
        Log.i("TAG", "PermissionUtil.checkPermission: permissions=" + permissions.length);
        boolean granted = hasAllPermissions(mActivity, permissions);
        Log.i("TAG", "PermissionUtil.checkPermission: granted=" + granted);
        if (granted) {
            Log.i("TAG", "PermissionUtil.checkPermission: 已经获取权限");
            executeGranted(object, requestCode);
        } else {
            Log.i("TAG", "PermissionUtil.checkPermission: 权限获取失败");
            if (Build.VERSION.SDK_INT < 23) {
                Logger.log("TAG", "PermissionUtil.checkPermission: 当前版本小于6.0");
                executeDenied(object, requestCode);
            } else {
                Log.i("TAG", "PermissionUtil.checkPermission: 6.0及其以上版本");
                // Only an Activity can launch the request. Any other context leaves the call with
                // no callback at all.
                if (mActivity instanceof Activity) {
                    Log.i("TAG", "PermissionUtil.checkPermission: permissions=" + permissions.length);
                    ((Activity) mActivity).requestPermissions(permissions, requestCode);
                }
            }
        }
    }

    private static void executeGranted(Object object, int requestCode) {
        executeResult(object, requestCode, RequestCodeGranted.class);
    }

    private static void executeDenied(Object object, int requestCode) {
        executeResult(object, requestCode, RequestCodeDenied.class);
    }

    /**
     * The matching method is invoked with no arguments. A handler that declares parameters makes
     * invoke throw, and that exception is caught and printed. If no handler is found, nothing
     * happens.
     */
    private static void executeResult(Object object, int requestCode, Class resultClass) {
        Logger.log("TAG", "PermissionUtil.executeResult: resultClass=" + resultClass);
        try {
            Class clazz = object.getClass();
            Method method = findAnnotatedMethod(clazz, requestCode, resultClass);

            //反复循环找自定义注解的目标方法
            while (method == null && !Object.class.equals(clazz.getSuperclass())) {
                method = findAnnotatedMethod(clazz.getSuperclass(), requestCode, resultClass);
                clazz = clazz.getSuperclass();
            }
            Logger.log("TAG", "PermissionUtil.executeResult: targetClass=" + clazz);
            Logger.log("TAG", "PermissionUtil.executeResult: resultMethod=" + method);
            if (method == null) {
                return;
            }
            method.invoke(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找被注解修饰的方法
     */
    private static Method findAnnotatedMethod(Class clazz, int requestCode, Class resultClass) {
        if (clazz == null) {
            return null;
        }

        //获取声明的方法,返回所有申明方法
        Method[] declaredMethods = clazz.getDeclaredMethods();

        // getDeclaredMethods also returns private methods, so setAccessible lets them be invoked.
        // The array has no fixed order, so two handlers that share a requestCode could run in
        // either order.
        for (Method method : declaredMethods) {
            if (!method.isAccessible()) {
                method.setAccessible(true);
            }
            if (!method.isAnnotationPresent(resultClass)) {
                continue;
            }
            if (!matchesRequestCode(method, requestCode, resultClass)) {
                continue;
            }
            return method;
        }
        return null;
    }

    /**
     * 判断 requestCode 是否匹配
     * 主要是根据 resultClass 来判断是匹配哪个注解
     */
    private static boolean matchesRequestCode(Method method, int requestCode, Class resultClass) {
        // Reads requestCode() from whichever annotation type is being looked for. Any other
        // annotation class never matches.
        if (resultClass.equals(RequestCodeGranted.class)) {
            return requestCode == method.getAnnotation(RequestCodeGranted.class).requestCode();
        } else if (resultClass.equals(RequestCodeDenied.class)) {
            return requestCode == method.getAnnotation(RequestCodeDenied.class).requestCode();
        }
        return false;
    }

    /**
     * An empty permission list counts as granted, but only for an Activity.
     */
    private static boolean hasAllPermissions(Context mActivity, String... permissions) {
        if (mActivity instanceof Activity) {
            Activity mActivityCompat = (Activity) mActivity;
            for (String permission : permissions) {
                if (!isPermissionGranted(mActivityCompat, permission)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 检查摄像头是否可用
     */
    public static boolean isCameraAvailable() {
        // Opens the default camera and writes its parameters back as a probe. Any exception,
        // including the one caused by a null camera, means unavailable. The camera is released
        // whenever it was opened.
        Camera mCamera = null;
        boolean mIsCameraAvailable = false;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
            mIsCameraAvailable = true;
        } catch (Exception e) {
        }
        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mIsCameraAvailable;
    }

    private static boolean isPermissionGranted(Activity mActivity, String permission) {
        boolean granted = true;
        Log.i("TAG", "PermissionUtil.checkPermission: 当前API版本=" + Build.VERSION.SDK_INT);
        // From API 23 the runtime grant is checked. Below that, CAMERA is tested by opening the
        // hardware, and other permissions go through PermissionChecker using the application
        // context.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        } else {
            if (Manifest.permission.CAMERA.equals(permission)) {
                granted = isCameraAvailable();
            } else {
                if (PermissionChecker.checkSelfPermission(mActivity.getApplication(), permission) != PermissionChecker.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
        }
        Log.i("TAG", "PermissionUtil.checkPermission: permission=" + permission + ", isGranted?=" + granted);
        return granted;
    }

    private static void dispatchResult(Object object, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array counts as denied. Any non-granted entry also denies, so [GRANTED,
        // DENIED] runs the denied handler.
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            executeGranted(object, requestCode);
        } else {
            executeDenied(object, requestCode);
        }
    }
}
