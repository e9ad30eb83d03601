/*
 * Sends the app's HTTP requests through one shared OkHttpClient and delivers the results on the
 * main thread. doOkHttp3Connection rewrites the URL with url(), adds a JSON body for POST and
 * hands the request to send. Other classes also call send directly with their own requests. send
 * enqueues the call, reads the whole body on OkHttp's worker thread, closes the response, then
 * posts a success or error callback through a main-looper Handler.
 */
package com.welvevia.utility;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the app's JSON requests with OkHttp and hands the answer back on the main thread.
 * The system property "welvevia.server" (host:port) points the server address, the photo storage
 * and the rate card page at another machine, reached over plain HTTP.
 */
public class OkHttp3Connection {

    /**
     * The host whose URLs url() redirects; its dots are escaped before it is placed in the regex.
     */
    private static final String SERVER_HOST = "203.0.113.10";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by send and by Utility.getStringRequest, so both use one connection pool.
     */
    static final OkHttpClient client = new OkHttpClient();

    public enum Request_type {
        POST, GET
    }

    public interface OkHttp3RequestCallback {
        void onSuccess(String result);

        void onError(String error);
    }

    public static String url(String url) {
        String server = System.getProperty("welvevia.server");
        // Without the property, or for a null URL, the URL comes back unchanged; the null check
        // keeps replaceFirst from being called on null.
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        return url.replaceFirst("^https?://" + SERVER_HOST.replace(".", "\\.") + "(:\\d+)?", "http://" + server)
                .replaceFirst("^https://([^/.]+)\\.s3\\.example/", "http://" + server + "/s3/$1/")
                .replaceFirst("//ratecard\\.example/", "//" + server + "/");
    }

    public static void doOkHttp3Connection(String url, Request_type request_type, JSONObject jsonObject,
                                           final OkHttp3RequestCallback callback) {
        Request.Builder builder = new Request.Builder().url(url(url));
        // GET sends no body, so jsonObject may be null for GET; POST calls toString on it and
        // needs it non-null.
        if (request_type == Request_type.POST) {
            builder.post(RequestBody.create(JSON, jsonObject.toString()));
        }
        send(builder.build(), callback);
    }

    /** Sends the request and hands the body of a 2xx answer, or the failure, back on the main thread. */
    static void send(Request request, final OkHttp3RequestCallback callback) {
        // Created on the calling thread but bound to the main looper, so callbacks run on the UI
        // thread whichever thread called send.
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // String.valueOf turns a null exception message into the text "null"
                        // instead of passing null to onError.
                        callback.onError(String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String message = response.message();
                // The body is read here, off the main thread, because string() does network I/O; a
                // missing body becomes an empty string.
                final String body = response.body() != null ? response.body().string() : "";
                // Closed before posting, so the connection is released even if the posted callback
                // never runs.
                response.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only 2xx counts as success; e.g. a 401 reply with reason Unauthorized
                        // reaches onError as "401 Unauthorized", and its body is dropped.
                        if (code >= 200 && code < 300) {
                            callback.onSuccess(body);
                        } else {
                            callback.onError(code + " " + message);
                        }
                    }
                });
            }
        });
    }
}
