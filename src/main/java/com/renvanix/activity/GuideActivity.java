/*
 * Splash screen that waits 1.5 seconds, then uses saved preferences to choose between logging in
 * automatically and opening the login screen. When a customer id, user name and password are all
 * stored, login posts them as a form to the login URL through OkHttp. The reply's cookies are
 * saved, and a SUCCESS code opens either the CYS main screen or the regular main screen, carrying
 * over any "message" bundle from the launching intent. Any other outcome opens LoginActivity and
 * finishes this screen: missing credentials, a non-2xx reply, a non-SUCCESS code or a network
 * failure. For the last two, a toast is first routed through the handler.
 */
package com.renvanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.utils.CollectionUtils;
import com.android.utils.MapUtils;
import com.android.utils.StringUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.renvanix.base.BaseActivity;
import com.renvanix.thread.SendJpushId;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.PreferenceUtils;
import com.renvanix.utils.ToastUtils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class GuideActivity extends BaseActivity {


    /**
     * Built during construction on the main thread, so messages sent from OkHttp's callback thread
     * are handled here; what == 1 shows msg.obj as a long toast, and other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtils.showL(MyApplication.context, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        Runnable runnable = new Runnable() {
            public void run() {
                //删除自动登录
                if(StringUtils.equals(PreferenceUtils.getPrefString(MyApplication.context, "autoLogin", ""), "false")) {
                    PreferenceUtils.removePref(MyApplication.context, "customerId");
                }
                //判断是否有保存的CustomerId，有的话自动登入
                String customerId = PreferenceUtils.getPrefString(MyApplication.context, "customerId", "");
                if (StringUtils.isNotEmpty(customerId)) { //自动登入
                    String userName = PreferenceUtils.getPrefString(MyApplication.context, "userName", "");
                    String password = PreferenceUtils.getPrefString(MyApplication.context, "password", "");
                    boolean isCYS = "true".equals(PreferenceUtils.getPrefString(MyApplication.context, "isCYS", ""));

                    // A stored id alone is not enough; both credentials must be non-empty,
                    // otherwise the user is sent to the login screen.
                    if (StringUtils.isNotEmpty(userName) && StringUtils.isNotEmpty(password)) {
                        login(userName , password , isCYS , customerId);
                    } else {
                        //跳转到登录页
                        Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else { //跳转到登录页
                    Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        // Delays the decision by 1500 ms; this Handler is bound to the main looper, so the
        // runnable runs on the UI thread.
        new Handler().postDelayed(runnable, 1500);

    }

    /**
     * Sends the credentials asynchronously and navigates on the result; isCYS and customerId are
     * used only inside the callback, which is why they are final.
     */
    public void login(String userName, String passWord , final boolean isCYS , final String customerId) {

        RequestBody formBody = new FormEncodingBuilder()
                .add("phone", userName)
                .add("password", passWord)
                .add("rememberMe", "true")
                .build();

        Request request = new Request.Builder()
                .url(ConnactionConfig.LOGIN_URL)
                .post(formBody)
                .build();

        LogUtils.d("URL:" + ConnactionConfig.LOGIN_URL);
        Call newCall = OkHttpUtils.getHttpsClient().newCall(request);

        newCall.enqueue(new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                // Each Set-Cookie header is appended followed by the marker "AAA", so headers a
                // and b give "aAAAbAAA", and no headers give an empty string. This happens before
                // the success check, so the stored cookie string is replaced on every response.
                List<String> headers = response.headers("Set-Cookie");
                StringBuilder cookieStr = new StringBuilder("");
                if (CollectionUtils.isNotEmpty(headers)) {
                    for (String headerStr : headers) {
                        cookieStr.append(headerStr).append("AAA");
                    }
                }
                PreferenceUtils.setPrefString(MyApplication.context, Common.COOKIE_STR,
                        cookieStr.toString());
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String body = response.body().string();
                    // Gson reads the JSON object into a Map, with numeric values coming back as
                    // Double; only code and message are used.
                    Map<String, Object> map = gson.fromJson(body, Map.class);
                    LogUtils.d("登录传回的信息" + map.toString());
                    String code = MapUtils.getString(map, "code");
                    String message = MapUtils.getString(map, "message");
                    if (StringUtils.equals("SUCCESS", code)) {
                        //推送
                        new SendJpushId(MyApplication.context, customerId).start();
                        Intent intent = null;
                        if(isCYS) {
                            intent = new Intent(GuideActivity.this, CYSMainActivity.class);
                        } else {
                            intent = new Intent(GuideActivity.this, MainActivity.class);
                        }
                        // Forwards the "message" bundle that launched this screen; when there was
                        // none, a null extra is put.
                        Bundle bundleExtra = getIntent().getBundleExtra("message");
                        intent.putExtra("message",bundleExtra);
                        startActivity(intent);
                        finish();
                    } else {
                        // The server's message goes through the handler because this callback does
                        // not run on the UI thread.
                        handler.sendMessage(handler.obtainMessage(1, message));
                        //跳转到登录页
                        Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    //跳转到登录页
                    Intent intent = new Intent(GuideActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Request request, IOException ex) {
                // A network failure shows the exception message through the handler, then falls
                // back to the login screen.
                handler.sendMessage(handler.obtainMessage(1, ex.getMessage()));
                //跳转到登录页
                Intent intent = new Intent(GuideActivity.this,
                        LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

}
