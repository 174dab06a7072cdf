/*
 * Sends encrypted form requests to the server through one shared Volley queue and hands the reply
 * text to a caller's Handler. request builds the f, p and sid fields, and addRequest wraps them in
 * a POST StringRequest. Both the success and the error path post a Message with the caller's what
 * code and a JSON string, so the handler treats both alike. A reply that LoginChecker flags as a
 * repeated login is dropped before reaching the handler.
 */
package com.drateria.locationmanager.util;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.drateria.base.util.CheckUtils;
import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.base.util.ToastUtil;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.config.ServerConfig;
import com.drateria.locationmanager.verify.LoginChecker;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能说明：使用volley发送请求
 */
public class VolleyUtils {
    
    private static VolleyUtils instance = null;
    
    /**
     * Created from the first Application passed to addRequest and reused for every later request.
     */
    private RequestQueue requestQueue;
    
    private String logTag = VolleyUtils.class.getSimpleName();
    
    public static synchronized VolleyUtils getInstance() {
        
        if (instance == null) {
            instance = new VolleyUtils();
        }
        return instance;
    }
    
    /**
     * Volley帮助类
     * 
     * @param application 当前应用
     * @param type 请求的服务名字
     * @param jsonObject 请求的参数
     */
    public void request(final Application application, String type, Object jsonObject,
                        final Handler handler, final int what) {
        Logger.log(logTag, "请求类型：" + type);
        Logger.log(logTag, "jsonObject:" + jsonObject);
        Map<String, String> map = new HashMap<String, String>();
        map.put("f", type);
        // A String argument is encrypted as given; any other object is first turned into JSON by
        // Gson.
        map.put(
                "p",
                RsaUtil.encrypt(jsonObject instanceof String ? jsonObject.toString() : GsonHelper
                        .getInstance().toJson(jsonObject)));
        map.put("sid", AppConfig.lastToken);
        addRequest(application, map, handler, what);
    }
    
    private void addRequest(final Application application, final Map<String, String> map,
                            final Handler handler, final int what) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(application);
        }
        Response.Listener<String> listener = new Response.Listener<String>() {
            
            @Override
            public void onResponse(String response) {
                // 重复登录时不再回调
                if (LoginChecker.getInstance(application).checkRepeatLogin(response)) {
                    return;
                }
                
                Logger.log("VolleyUtils", "JsonParamUtils.onResponse: " + "response=" + response);
                if (CheckUtils.isEmpty(handler)) {
                    return;
                }
                // Message.obtain(handler) sets the handler as the target, and sendMessage delivers
                // the message on that handler's looper thread.
                Message message = Message.obtain(handler);
                message.what = what;
                message.obj = response;
                handler.sendMessage(message);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                if (CheckUtils.isEmpty(handler)) {
                    return;
                }
                // Errors become the same JSON envelope as a server reply (see ErrorConverter), so
                // what and obj carry the same shape on both paths.
                String result = ErrorConverter.toErrorJson(error);
                Message message = Message.obtain(handler);
                message.what = what;
                message.obj = result;
                handler.sendMessage(message);
                
            }
        };
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                ServerConfig.baseUrl,
                listener, errorListener) {
            
            @Override
            protected Map<String, String> getParams() {
                // Volley posts this map as the form-encoded body.
                return map;
            }
            
        };
        
        // 若无网咯，直接提示
        if (!NetworkChecker.getInstance().isNetworkAvailable(application)) {
            // The request is built but not queued, so neither listener runs and the handler never
            // hears back.
            ToastUtil.show(application, R.string.network_is_not_available_check_your_network_link);
            return;
        }
        requestQueue.add(stringRequest);
    }
    
}
