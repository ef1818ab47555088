/*
 * Lets a user sign in either in driver mode, where a dynamic password is requested for an 11-digit
 * mobile number, or in account-password mode, and remembers which mode was used last. The
 * countdown button triggers onClick, which asks the server for the dynamic password. The login
 * button validates the number and calls login, which posts the form, stores the returned cookies,
 * checks the user's role ids against the chosen mode, saves the session in preferences and opens
 * the matching main screen. Network callbacks report errors through handler. The isCYS flag is
 * shared by the mode setters, the validation, the role check and the screen choice, so the mode
 * must be set before login runs.
 */
package com.renvanix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.utils.CollectionUtils;
import com.android.utils.MapUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToolUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.thread.SendJpushId;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.PreferenceUtils;
import com.renvanix.utils.TimeButtonPasswd;
import com.renvanix.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * True for account-password login and false for driver login; set only by setCYSLogin and
     * setJSYLogin, and read by the login button's validation, the role check in login and the
     * choice of the screen opened after sign-in.
     */
    private boolean isCYS = true;

    /**
     * Switches mode by the id of the tapped view; views with any other id are ignored.
     */
    public void onTypeClick(final View view) {
        switch (view.getId()) {
            case R.id.button_cysdl:
                setCYSLogin();
                break;
            case R.id.button_jsydl:
                setJSYLogin();
                break;
        }
    }

    /**
     * 设置司机登录
     */
    private void setJSYLogin() {
        // Driver mode needs the countdown button to request a dynamic password, so it is shown
        // here and hidden in account mode. The mode is also persisted so that onCreate reopens the
        // same mode on the next launch.
        timeButtonPasswd.setVisibility(View.VISIBLE);
        button_cysdl.setBackgroundResource(0);
        button_jsydl.setBackgroundResource(R.drawable.shape_baseline);
        login_mobile_iv.setImageResource(R.drawable.mobile_ico);
        edt_mobile.setHint("手机号");
        edt_pass.setHint("动态密码");
        isCYS = false;
        PreferenceUtils.setPrefString(MyApplication.context, "isCYSLogined", "false");
    }

    /**
     * 设置账号密码登录
     */
    private void setCYSLogin() {
        // Account mode signs in with a platform password, so the dynamic-password button is
        // hidden; storing "true" under isCYSLogined is what makes onCreate call this method next
        // time.
        timeButtonPasswd.setVisibility(View.GONE);
        button_jsydl.setBackgroundResource(0);
        button_cysdl.setBackgroundResource(R.drawable.shape_baseline);
        login_mobile_iv.setImageResource(R.drawable.user_ico);
        edt_mobile.setHint("示例平台账号");
        edt_pass.setHint("示例平台密码");
        isCYS = true;
        PreferenceUtils.setPrefString(MyApplication.context, "isCYSLogined", "true");
    }

    /**
     * Button that requests the dynamic password; onClick is its listener, start() runs its
     * countdown after a successful request and reStart() is called after any failure.
     */
    private TimeButtonPasswd timeButtonPasswd;
    /**
     * Its state decides the autoLogin preference written after a successful login; onCreate leaves
     * it checked unless that preference is exactly "false".
     */
    private CheckBox auto_login_checkbox;

    @Override
    public void onClick(View view) {
        // Runs when the countdown button is tapped. The number must be 11 characters starting with
        // "1": "12345678901" passes, while "2345678901" fails on length, and no request is sent.
        String mobile = ToolUtils.trim(edt_mobile);
        if (StringUtils.isEmpty(mobile)) {
            ToastUtils.showL(LoginActivity.this, "手机号不能为空");
            return;
        }

        if (mobile.length() != 11 || !mobile.startsWith("1")) {
            ToastUtils.showL(LoginActivity.this, "手机号格式不正确");
            return;
        }

        showLoadingDialog();
        //请求参数
        BaseParam gpsInParam = new BaseParam();
        Map<String, Object> staffInfoMap = new HashMap<String, Object>();
        staffInfoMap.put("telNo", ToolUtils.trim(edt_mobile));
        gpsInParam.getMapParams().put("staffInfo", staffInfoMap);
        gpsInParam.getListParams().add(gpsInParam.getMapParams());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("arguments", gpsInParam.getListParams());

        // GGCallback parses the reply into a BaseResult with Gson; the loading dialog is closed in
        // both the failure and the response branch.
        OkHttpUtils.post(ConnactionConfig.GET_PASSWORD, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
            @Override
            public void onFailure(java.io.IOException e) {
                closeLoadDialog();
                // Resets the button so the user can ask again after a network error.
                timeButtonPasswd.reStart();
                ToastUtils.showL(MyApplication.context, "获取密码失败");
            }

            @Override
            public void onResponse(BaseResult t) {
                closeLoadDialog();
                // Only the success state starts the countdown and locks the button until it runs
                // out. Any other state clears the logged-in flag, resets the button and shows the
                // server's state description.
                if (Common.SUCCESS_CODE.equals(t.getState())) {
                    timeButtonPasswd.start();
                    timeButtonPasswd.setClickable(false);
                    timeButtonPasswd.setEnabled(false);
                } else {
                    MyApplication.setLogined(false);
                    timeButtonPasswd.reStart();
                    ToastUtils.showL(MyApplication.context, t.getStateDescribe());
                }
            }
        });
    }

    private Button btn_login;
    private EditText edt_mobile;
    private EditText edt_pass;
    private TextView button_cysdl;
    private TextView button_jsydl;
    private ImageView login_mobile_iv;

    /**
     * Posts phone, password and rememberMe=true as a form to the login URL and handles the reply
     * in OkHttp's asynchronous callback.
     */
    public void login() {
        showLoadingDialog();
        RequestBody formBody = new FormEncodingBuilder()
                .add("phone", ToolUtils.trim(edt_mobile))
                .add("password", ToolUtils.trim(edt_pass))
                .add("rememberMe", "true")
                .build();
        Request request = new Request.Builder()
                .url(ConnactionConfig.LOGIN_URL)
                .post(formBody)
                .build();
        LogUtils.d("URL:" + ConnactionConfig.LOGIN_URL);

        Call newCall = OkHttpUtils.getHttpsClient().newCall(request);
        newCall.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                closeLoadDialog();
                // Every Set-Cookie header is joined with the literal separator "AAA", so headers
                // "a=1" and "b=2" are stored as "a=1AAAb=2AAA". The string is saved before the
                // status check, so every response replaces the stored cookies, with an empty
                // string when no header was sent.
                List<String> headers = response.headers("Set-Cookie");
                StringBuilder cookieStr = new StringBuilder("");
                if (CollectionUtils.isNotEmpty(headers)) {
                    for (String headerStr : headers) {
                        cookieStr.append(headerStr).append("AAA");
                    }
                }
                //保存cookie
                PreferenceUtils.setPrefString(MyApplication.context, Common.COOKIE_STR, cookieStr.toString());
                // 请求成功
                if (response.isSuccessful()) {
                    // Only responses with a successful HTTP status reach this parsing. Gson reads
                    // the body into a plain Map, so JSON objects become nested maps and lists and
                    // numbers become Double; this is why userId and phone are read with
                    // getIntStringFromNumber below.
                    Gson gson = new Gson();
                    String body = response.body().string();
                    Map<String, Object> map = gson.fromJson(body, Map.class);
                    String code = MapUtils.getString(map, "code");
                    String message = MapUtils.getString(map, "message");
                    // 只记录结果码，不记录令牌等用户信息
                    LogUtils.d("登录传回的信息" + code + " " + message);
                    // A code other than "SUCCESS" sends the server message as message 2, and the
                    // handler shows it as a toast.
                    if (StringUtils.equals("SUCCESS", code)) {
                        Map<String, Object> userInfoMap = (Map<String, Object>) map.get("userInfo");
                        // Role check: the branches are tested in order and the first match wins.
                        // For roles ["30", "3001"] in driver mode the first branch matches and
                        // isCYS is stored as "false". For roles ["3001"] in account mode no
                        // earlier branch matches, so message 1 is sent and login stops. A role
                        // list that matches no branch sends message 3. Each return skips storing
                        // the session, so the user stays on this screen.
                        List<String> roles = (ArrayList<String>) userInfoMap.get("hqwRoleId");
                        //验证登录角色
                        if (roles.contains("3001") && !isCYS) {
                            PreferenceUtils.setPrefString(MyApplication.context, "isCYS", "false");
                        } else if (roles.contains("30") && isCYS) {
                            PreferenceUtils.setPrefString(MyApplication.context, "isCYS", "true");
                        } else if (roles.contains("3002") && isCYS) {
                            PreferenceUtils.setPrefString(MyApplication.context, "isCYS", "true");
                        } else if (roles.contains("50") && isCYS) {
                            PreferenceUtils.setPrefString(MyApplication.context, "isCYS", "true");
                        } else if (roles.contains("3001") && isCYS) {
                            //角色与登录方式不符
                            handler.sendEmptyMessage(1);
                            return;
                        } else if (roles.contains("30") && !isCYS) {
                            //角色与登录方式不符
                            handler.sendEmptyMessage(1);
                            return;
                        } else {
                            handler.sendEmptyMessage(3);
                            return;
                        }

                        //请求成功，保存登录信息
                        String customerId = MapUtils.getIntStringFromNumber(userInfoMap, "userId", "");
                        String phone = MapUtils.getIntStringFromNumber(userInfoMap, "phone", "");
                        //自动登录
                        if (auto_login_checkbox.isChecked()) {
                            PreferenceUtils.setPrefString(MyApplication.context, "autoLogin", "true");
                        } else {
                            PreferenceUtils.setPrefString(MyApplication.context, "autoLogin", "false");
                        }
                        ((MyApplication) MyApplication.context).startGpsService();
                        String token = MapUtils.getString(userInfoMap, "token", "");
                        PreferenceUtils.setPrefString(MyApplication.context, "customerId", customerId);
                        PreferenceUtils.setPrefString(MyApplication.context, "phone", phone);
                        // The typed user name and password are saved next to the ids returned by
                        // the server.
                        PreferenceUtils.setPrefString(MyApplication.context, "userName", ToolUtils.trim(edt_mobile));
                        PreferenceUtils.setPrefString(MyApplication.context, "password", ToolUtils.trim(edt_pass));

                        //清空数据
                        PreferenceUtils.removePref(MyApplication.context, "isSendGPS");
                        // These keys are removed on every successful login, so the screens opened
                        // next do not read values stored for an earlier session.
                        PreferenceUtils.removePref(MyApplication.context, "issend");
                        PreferenceUtils.removePref(MyApplication.context, "staffName");
                        PreferenceUtils.removePref(MyApplication.context, "companyName");
                        PreferenceUtils.removePref(MyApplication.context, "headImg");
                        PreferenceUtils.removePref(MyApplication.context, "isCYSMode");

                        // The same token is stored under both token and sessionId.
                        PreferenceUtils.setPrefString(MyApplication.context, "token", token);
                        PreferenceUtils.setPrefString(MyApplication.context, "sessionId", token);
                        // The logged-in flag is set only after all preferences are written; the
                        // JPush registration for this customerId is started afterwards.
                        MyApplication.setLogined(true);
                        //极光注册ID
                        sendJpushID(customerId);
                        // Account mode opens CYSMainActivity and driver mode opens MainActivity.
                        // The sign-in is then reported to Umeng analytics with the customer id,
                        // and finish() takes the login screen off the back stack.
                        if (isCYS) {
                            Intent intent = new Intent(LoginActivity.this, CYSMainActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                        }

                        MobclickAgent.onProfileSignIn(customerId);
                        finish();
                    } else {
                        handler.sendMessage(handler.obtainMessage(2, message));
                    }
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // On a network failure the error is logged and message 3 shows the generic
                // submission-failed toast.
                LogUtils.d(e.toString());
                closeLoadDialog();
                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Built with the activity on the main thread, so messages sent from the OkHttp callbacks are
     * handled there and the toasts appear on the UI thread. Codes: 1 means the role does not match
     * the mode, 2 carries a server message in obj, and 3 is a generic failure; other codes are
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtils.showS(LoginActivity.this, "角色登录错误");
                    break;
                case 2:
                    ToastUtils.showL(MyApplication.context, (String) msg.obj);
                    break;
                case 3:
                    ToastUtils.showL(MyApplication.context, "提交失败");
                    break;

                default:
                    break;
            }
        }

    };

    private void sendJpushID(String customerId) {
        // Creates a SendJpushId for the customer id with the application context and calls start()
        // on it.
        new SendJpushId(MyApplication.context, customerId).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.btn_login = (Button) findViewById(R.id.login);
        this.edt_mobile = (EditText) findViewById(R.id.login_edt_mobile);
        this.edt_pass = (EditText) findViewById(R.id.verify_code);
        this.button_cysdl = (TextView) findViewById(R.id.button_cysdl);
        this.button_jsydl = (TextView) findViewById(R.id.button_jsydl);
        this.login_mobile_iv = (ImageView) findViewById(R.id.login_mobile_iv);
        this.auto_login_checkbox = (CheckBox) findViewById(R.id.auto_login_checkbox);
        // autoLogin is "" before the first login, so the box starts checked; only the exact value
        // "false" unchecks it.
        String autoLogin = PreferenceUtils.getPrefString(MyApplication.context, "autoLogin", "");
        if ("false".equals(autoLogin)) {
            auto_login_checkbox.setChecked(false);
        } else {
            auto_login_checkbox.setChecked(true);
        }

        this.timeButtonPasswd = (TimeButtonPasswd) findViewById(R.id.submit);
        timeButtonPasswd.setEnabled(true);//可用
        // Both labels read "点击获取", and setLength receives 59 * 1000 = 59000 for the countdown.
        timeButtonPasswd.setTextAfter("点击获取").setTextBefore("点击获取").setLength(59 * 1000);
        timeButtonPasswd.setOnClickListener(this);
        // Restores the last chosen mode; with no stored value the default "false" selects driver
        // login.
        String isCYSLogined = PreferenceUtils.getPrefString(MyApplication.context, "isCYSLogined", "false");
        if ("true".equals(isCYSLogined)) {
            setCYSLogin();
        } else {
            setJSYLogin();
        }
        this.btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login button validation: an empty field is always rejected, but the length of 11
                // is enforced only in driver mode, so any non-empty account name passes in account
                // mode. The password field is not checked here.
                String mobile = ToolUtils.trim(edt_mobile);
                if (StringUtils.isEmpty(mobile)) {
                    ToastUtils.showL(getApplicationContext(), "手机号不能为空");
                } else if (mobile.length() != 11 && !isCYS) {
                    ToastUtils.showL(getApplicationContext(), "手机号格式不正确");
                } else {
                    login();
                }
            }
        });
    }

    /**
     * Makes the countdown button clickable and enabled again, undoing what a successful request in
     * onClick does.
     */
    public void setEnable() {
        timeButtonPasswd.setClickable(true);
        timeButtonPasswd.setEnabled(true);
    }
}
