/*
 * Checks a server reply for the repeated-login code and, when it is found, sends a broadcast with
 * a fixed action; VolleyUtils calls it on each successful reply before passing the reply on.
 */
package com.drateria.locationmanager.verify;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.GsonHelper;
import com.drateria.locationmanager.chat.SendMessageService.bean.UpLoadFileSuccessResultBean;

/**
 * <b>功能说明：</b>验证工具类。 <br>
 */
public final class LoginChecker {

    /**
     * Keeps the Application from the first getInstance call; later arguments are ignored.
     */
    private static LoginChecker instance;

    private Context appContext;

    private LoginChecker(Application application) {
        super();
        this.appContext = application;
    }

    /**
     * 方法说明 获取实例
     * 
     * @return 返回值 单例
     */
    public static synchronized LoginChecker getInstance(Application application) {
        if (instance == null) {
            instance = new LoginChecker(application);
        }
        return instance;
    }

    /**
     * <b>方法说明</b>检查重复登录。 <br>
     * <b>功能描述</b> 服务端返回重复登录错误码时发送重复登录广播 <br>
     *
     * @param response 服务端返回的json
     * @return 是否为重复登录
     */
    public boolean checkRepeatLogin(String response) {
        if (CheckUtils.isEmpty(response)) {
            return false;
        }
        try {
            // The reply is parsed into the upload result bean only for its msg code; a reply that
            // fails to parse, or whose code lookup throws, gives false.
            UpLoadFileSuccessResultBean bean = GsonHelper.getInstance().fromJson(response,
                    UpLoadFileSuccessResultBean.class);
            // 用户重复登录
            if ("80002".equals(bean.getMsg().getCode())) {
                // The action string must match what the receiver registers for; the intent carries
                // no extras.
                Intent intent = new Intent(
                        "com.drateria.locationmanager.userrepeatloginbroadcastreceiver");
                appContext.sendBroadcast(intent);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
