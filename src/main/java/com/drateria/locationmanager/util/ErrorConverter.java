/*
 * Turns a Volley failure into the same JSON envelope a normal reply uses: rt 0, an empty info
 * object, and a msg holding a numeric code and a text. The check order in toErrorJson decides the
 * code. Timeouts come first (9995), then server or auth failures, then network or no-connection
 * errors (9996), and anything else gets 9997. Server errors go through getServerErrorJson, which
 * looks at the HTTP status.
 */
package com.drateria.locationmanager.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.drateria.base.util.GsonHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ErrorConverter {

    public static String toErrorJson(Object obj) {
        String result = "{\"rt\": 0,\"info\": {},\"msg\": {\"code\": 9997,\"txt\": \"\u5176\u4ed6\u9519\u8bef\"}}";
        // Tested before the other kinds, so a timeout always yields 9995.
        if (obj instanceof TimeoutError) {
            result = "{\"rt\": 0,\"info\": {},\"msg\": {\"code\": 9995,\"txt\": \"\u8fde\u63a5\u8d85\u65f6\"}}";
        } else if (isServerError(obj)) {// 服务端Bug
            result = getServerErrorJson(obj);
        } else if (isNetworkError(obj)) {// 网络错误
            result = "{\"rt\": 0,\"info\": {},\"msg\": {\"code\": 9996,\"txt\": \"\u65e0\u7f51\u7edc\"}}";
        } else {// 其他错误
            result = "{\"rt\": 0,\"info\": {},\"msg\": {\"code\": 9997,\"txt\": \"\u5176\u4ed6\u9519\u8bef\"}}";
        }
        return result;
    }

    private static boolean isNetworkError(Object obj) {
        return obj instanceof NetworkError || obj instanceof NoConnectionError;
    }

    private static boolean isServerError(Object obj) {
        return obj instanceof ServerError || obj instanceof AuthFailureError;
    }

    private static String getServerErrorJson(Object obj) {
        String result;
        VolleyError volleyError = (VolleyError) obj;
        NetworkResponse response = volleyError.networkResponse;
        // A server or auth error that carries no response falls to code 9997.
        if (response != null) {
            // Statuses 401, 404 and 422 yield 9997 whether or not the body parses; every other
            // status, such as 500, yields 9998.
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    HashMap<String, String> errorMap = null;
                    try {
                        Type type = new TypeToken<Map<String, String>>() {
                        }.getType();
                        errorMap = (HashMap<String, String>) GsonHelper.getInstance()
                                .fromJson(new String(response.data), type);
                        if (errorMap != null && errorMap.containsKey("error")) {

                            result = "{\"rt\": 0,\"info\": {},\"msg\": {\"code\": 9997,\"txt\": \"\u5176\u4ed6\u9519\u8bef\"}}";
                        } else {
                            result = "{\"rt\": 0,\"info\": {},\"msg\": {\"code\": 9997,\"txt\": \"\u5176\u4ed6\u9519\u8bef\"}}";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = "{\"rt\": 0,\"info\": {},\"msg\": {\"code\": 9997,\"txt\": \"\u5176\u4ed6\u9519\u8bef\"}}";
                    }
                    break;
                default:
                    result = "{\"rt\": 0,\"info\": {},\"msg\": {\"code\": 9998,\"txt\": \"\u670d\u52a1\u5668\u9519\u8bef\"}}";
                    break;
            }
        } else {
            // 其他错误
            result = "{\"rt\": 0,\"info\": {},\"msg\": {\"code\": 9997,\"txt\": \"\u5176\u4ed6\u9519\u8bef\"}}";
        }
        return result;
    }
}
