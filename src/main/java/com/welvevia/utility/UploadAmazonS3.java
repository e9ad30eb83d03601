package com.welvevia.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Puts a file into object storage under bucket and key; with the "welvevia.server" setting the
 * storage is the backend replacement. The storage sign-in (pool id) is only kept.
 */
public class UploadAmazonS3 {

    private static UploadAmazonS3 uploadAmazonS3;
    private String poolId;

    public interface Upload_CallBack {
        void sucess(String sucess);

        void error(String errormsg);
    }

    public static UploadAmazonS3 getInstance(Context context, String poolId) {
        if (uploadAmazonS3 == null) {
            uploadAmazonS3 = new UploadAmazonS3();
        }
        uploadAmazonS3.poolId = poolId;
        return uploadAmazonS3;
    }

    public void Upload_data(String bucket, String key, File file, final Upload_CallBack callBack) {
        String server = System.getProperty("welvevia.server");
        final String url = server != null ? "http://" + server + "/s3/" + bucket + "/" + key
                : "https://" + bucket + ".s3.amazonaws.com/" + key;
        final Handler handler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url)
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
        OkHttp3Connection.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.error(e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                response.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            callBack.sucess(url);
                        } else {
                            callBack.error("HTTP " + response.code());
                        }
                    }
                });
            }
        });
    }
}
