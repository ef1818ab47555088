/*
 * Bridges OkHttp to the UI. Parsing runs on OkHttp's callback thread, and both outcomes are posted
 * to the main looper, so subclasses that override onResponse(T) or onFailure(IOException) may
 * touch views.
 */
package com.renvanix.callback;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvanix.param.Parser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * OkHttp回调：在OkHttp线程用Parser解析，再到主线程回调 onResponse(T) / onFailure(IOException)。
 * 解析结果为null（解析出错或2222退出登录）时回调 onFailure。
 */
public class GGCallback<T> implements Callback {

    private Parser<T> mParser;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public GGCallback(Parser<T> parser) {
        this.mParser = parser;
    }

    @Override
    public void onFailure(Request request, final IOException e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // This call resolves to the one-argument onFailure(IOException), not back to this
                // two-argument method.
                onFailure(e);
            }
        });
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // If parse throws, nothing is posted and neither subclass callback runs.
        final T t = mParser.parse(response);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (t != null) {
                    onResponse(t);
                } else {
                    onFailure(new IOException("parse error"));
                }
            }
        });
    }

    /**
     * Empty by default; subclasses override it to use the parsed result.
     */
    public void onResponse(T t) {
    }

    public void onFailure(IOException e) {
        Log.w("yunliHttp", "request failed", e);
    }
}
