package com.drateria.locationmanager.util;

import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.config.ServerConfig;
import com.loopj.android.http.RequestParams;

/**
 * <b>功能说明：</b>发送POST请求的帮助类。 <br>
 */
public class HttpHelper {

    private static HttpHelper instance = null;

    private com.loopj.android.http.a httpClient;

    private HttpHelper() {
        super();
        httpClient = new com.loopj.android.http.a();
        httpClient.a(200000);
    }

    public static synchronized HttpHelper getInstance() {

        if (instance == null) {

            instance = new HttpHelper();
        }

        return instance;
    }

    public void postRequest(RequestParams params, com.loopj.android.http.c responseHandler) {

        params.put("sid", AppConfig.lastToken);
        httpClient.a(ServerConfig.baseUrl, params, responseHandler);
    }
}
