/*
 * Posts one request to the configured server as a URL-encoded form and returns the response body
 * as text. send builds three form fields: f as given, p as the request's payload turned into JSON
 * by GsonHelper and then passed through RsaUtil.encrypt, and sid from AppConfig.lastToken. Each
 * call makes its own HttpClient, and the finally block shuts its connection manager down whether
 * the call returns or throws. Any failure, including a status other than 200, leaves send as an
 * exception thrown without a checked-exception declaration.
 */
package com.drateria.locationmanager.chat.SendMessageService;

import android.content.Context;

import com.drateria.base.util.GsonHelper;
import com.drateria.base.util.Logger;
import com.drateria.locationmanager.chat.SendMessageService.bean.SendRequestBean;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.config.ServerConfig;
import com.drateria.locationmanager.util.RsaUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class PostRequestSender {

    private PostRequestSender() {

    }

    private static PostRequestSender instance = null;

    /**
     * Builds the single instance on the first call only; synchronized so that two threads making
     * that first call together still get one object.
     */
    public synchronized static PostRequestSender getInstance() {

        if (instance == null) {
            instance = new PostRequestSender();
        }
        return instance;
    }

    /*
     * 发送程序
     */
    public String send(Context context, SendRequestBean bean) {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            //设置连接和读取超时
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
            // 20 * 1000 is 20000 ms, so both the connect wait and each read wait are capped at 20
            // seconds.
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
            HttpPost httpPost = new HttpPost(ServerConfig.baseUrl);
            List<NameValuePair> nameValuePairs = new ArrayList<>();

            nameValuePairs.add(new BasicNameValuePair("f", bean.getF()));
            Logger.info("TAG", "SendPostRequestUtils.send: p=" + GsonHelper.getInstance().toJson(bean.getP()));
            nameValuePairs.add(new BasicNameValuePair("p",
                    RsaUtil.encrypt(GsonHelper.getInstance().toJson(bean.getP()))));
            nameValuePairs.add(new BasicNameValuePair("sid", AppConfig.lastToken));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            HttpResponse httpResponse = httpClient.execute(httpPost);
            // A missing response and any status other than 200 both become a plain Exception,
            // which the catch below rethrows, so callers get either the body text or an exception.
            if (httpResponse != null) {
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String strResult = EntityUtils
                            .toString(httpResponse.getEntity());
                    return strResult;
                } else {
                    throw new Exception();
                }

            } else {
                throw new Exception();
            }

        } catch (Exception e) {

            // rethrow lets checked exceptions such as IOException leave send, which declares none;
            // the value in this throw statement is never used, because rethrow always throws
            // first.
            throw PostRequestSender.<RuntimeException>rethrow(e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no check takes place and the original throwable
        // is thrown as it is.
        throw (T) thrown;
    }

}
