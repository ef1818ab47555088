/*
 * Turns an OkHttp response body into an object of the class given at construction, using Gson. For
 * BaseResult results it keeps the raw JSON on the result and forces a logout when the state is
 * 2222. Any exception yields null, so callers get null both for errors and for the logout case.
 */
package com.renvanix.param;

import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.squareup.okhttp.Response;
import com.renvanix.activity.MyApplication;
import com.renvanix.base.BaseResult;

public class GsonParser<T> implements Parser<T>{
    private Class<T> mClass = null;

    public GsonParser(Class<T> clazz) {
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
            // The body can be read only once, so this one string serves logging, parsing and
            // setResultStr.
            String body = response.body().string();
            LogUtils.d(body);
            t = gson.fromJson(body, mClass);
            if (t instanceof BaseResult) {
                BaseResult result = (BaseResult) t;
                result.setResultStr(body);
                if (result.getState() != null && !"".equals(result.getState())) {
                    if("2222".equals(result.getState())) { // 状态2222时退出登录
                        MyApplication.logout(false);
                        return null;
                    }
                }
            }
        }catch (Exception ex) {
            Log.e("yunliHttp", "parse error" + ex);
            t=null;
        }
        return t;
    }
}
