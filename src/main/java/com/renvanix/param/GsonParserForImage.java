/*
 * Does the same Gson parsing as the general parser, but for BaseResultForImage results a code of
 * FAILED triggers the logout instead of a state check. The raw body is not stored on the result
 * here, and parse errors are logged and give null.
 */
package com.renvanix.param;

import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.squareup.okhttp.Response;
import com.renvanix.activity.MyApplication;
import com.renvanix.base.BaseResultForImage;

public class GsonParserForImage<T> implements Parser<T>{
    private Class<T> mClass = null;

    public GsonParserForImage(Class<T> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("Class can't be null");
        }
        this.mClass = clazz;
    }

    @Override
    public synchronized T parse(Response response) {
        T t = null;
        try {
            Gson gson = new Gson();
            String body = response.body().string();
            LogUtils.d(body);
            t = gson.fromJson(body, mClass);
            if (t instanceof BaseResultForImage) {
                BaseResultForImage result = (BaseResultForImage) t;
                if ("FAILED".equals(result.getCode())) { // FAILED时退出登录
                    MyApplication.logout(false);
                    return null;
                }
            }
            LogUtils.w(t.toString());
        }catch (Exception ex) {
            Log.e("yunliHttp", "parse error" + ex);
            t=null;
        }
        return t;
    }
}
