/*
 * getAsyn and postAsyn build a GET or a form-encoded POST and pass it to deliverResult, which
 * enqueues it on OkHttp's own threads. Results and errors are both posted through a main-looper
 * Handler, so callbacks run on the main thread and may touch views. The client, the Gson instance
 * and the Handler are shared by every call.
 */
package com.seltevo.motortpms.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

/**
 * One shared OkHttp client. Answers are parsed with Gson into the given class and handed to the
 * callback on the main thread; a network error, a non-2xx answer or a body that doesn't parse
 * goes to onError.
 */
public class OkHttpClientManager {
    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Gson sGson = new Gson();
    /**
     * Bound to the main looper when the class loads, so every post from an OkHttp thread runs on
     * the main thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static <T> void getAsyn(Class<T> clazz, String url, ResultCallback<T> callback) {
        deliverResult(new Request.Builder().url(url).build(), clazz, callback);
    }

    public static <T> void postAsyn(Class<T> clazz, String url, Map<String, String> params, ResultCallback<T> callback) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Each map entry becomes one form field, in the map's iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        deliverResult(new Request.Builder().url(url).post(builder.build()).build(), clazz, callback);
    }

    private static <T> void deliverResult(final Request request, final Class<T> clazz, final ResultCallback<T> callback) {
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailed(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A 404 or a 500 becomes an IOException that carries the code, so it takes the
                    // same onError path as a network failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read fully on the OkHttp thread. Gson returns null for an empty
                    // body, which is turned into an error below instead of reaching onResponse.
                    final T result = sGson.fromJson(response.body().string(), clazz);
                    if (result == null) {
                        throw new JsonParseException("empty body");
                    }
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (IOException | JsonParseException e) {
                    // JsonParseException also covers Gson's JsonSyntaxException, which is thrown
                    // for malformed JSON.
                    sendFailed(request, e, callback);
                }
            }
        });
    }

    private static <T> void sendFailed(final Request request, final Exception e, final ResultCallback<T> callback) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    /**
     * Implemented once per call, with T matching the class passed to getAsyn or postAsyn.
     */
    public static abstract class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
