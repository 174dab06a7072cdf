/*
 * Holds one shared asynchronous HTTP client and posts form parameters to the configured server
 * URL, adding the current session token as "sid" before each post.
 */
package com.drateria.locationmanager.util;

import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.config.ServerConfig;
import com.loopj.android.http.RequestParams;

/**
 * <b>功能说明：</b>发送POST请求的帮助类。 <br>
 */
public class HttpHelper {

    private static HttpHelper instance = null;

    private com.loopj.android.http.AsyncHttpClient httpClient;

    private HttpHelper() {
        super();
        httpClient = new com.loopj.android.http.AsyncHttpClient();
        // The timeout is in milliseconds, so 200000 allows 200 seconds.
        httpClient.setTimeout(200000);
    }

    public static synchronized HttpHelper getInstance() {

        if (instance == null) {

            instance = new HttpHelper();
        }

        return instance;
    }

    public void postRequest(RequestParams params, com.loopj.android.http.AsyncHttpResponseHandler responseHandler) {

        // The caller's params object is changed in place before it is sent.
        params.put("sid", AppConfig.lastToken);
        httpClient.post(ServerConfig.baseUrl, params, responseHandler);
    }
}
