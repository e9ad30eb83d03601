/*
 * Uploads a file with one HTTP PUT through OkHttp3Connection.send, so the result arrives on the
 * main thread. getInstance keeps a single instance and overwrites its poolId on every call.
 */
package com.welvevia.utility;

import android.content.Context;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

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
        Request request = new Request.Builder().url(url)
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
        OkHttp3Connection.send(request, new OkHttp3Connection.OkHttp3RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // The response body is ignored; the success value is the URL the file was put at.
                callBack.sucess(url);
            }

            @Override
            public void onError(String error) {
                callBack.error(error);
            }
        });
    }
}
