package com.drateria.locationmanager.chat.SendMessageService;

import android.app.Application;
import android.content.Context;

import com.drateria.base.util.PreferenceStore;
import com.drateria.locationmanager.config.AppConfig;
import com.drateria.locationmanager.config.ServerConfig;
import com.drateria.locationmanager.util.RsaUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Lazy singleton that posts files as multipart forms to ServerConfig.baseUrl.
 */
public class FileUploader {
    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");
    private String tag = getClass().getSimpleName();
    /** Later getInstance calls ignore their context. */
    private final Application application;
    private OkHttpClient client;

    private FileUploader(Context context) {
        application = (Application) (context.getApplicationContext());
        client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    private static FileUploader instance = null;

    public synchronized static FileUploader getInstance(Context context) {
        if (instance == null) {
            instance = new FileUploader(context);
        }
        return instance;
    }

    /**
     * The file part is always sent as image/png under the field name avatar, whatever the file is.
     * enqueue runs the callback on an OkHttp thread, not the main thread. If building the request
     * throws, the error is logged and onFailure is called on the calling thread with a null call.
     */
    public <T> void upload(File file, Callback callback) {
        try {
            String url = ServerConfig.baseUrl;
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("sid", AppConfig.lastToken);
            builder.addFormDataPart("f", "uploadres");
            // Built for each upload, so it names the user logged in now.
            builder.addFormDataPart("p", RsaUtil.encrypt("{\"uid\":\"" + PreferenceStore.getInstance(application).getString("uid") + "\",\"fkeyname\":\"avatar" +
                    "\",\"type\":\"file\"}"));
            builder.addFormDataPart("avatar", file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
            MultipartBody requestBody = builder.build();
            Request request = new Request.Builder().url(url).post(requestBody).build();
            client.newBuilder()
                    .build()
                    .newCall(request)
                    .enqueue(callback);
        } catch (Exception e) {
            com.drateria.base.util.Logger.error(tag, e.toString());
            e.printStackTrace();
            callback.onFailure(null, e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }
}
