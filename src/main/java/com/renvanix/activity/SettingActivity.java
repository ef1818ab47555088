/*
 * Shows the signed-in user's settings screen: avatar, masked name and phone, company name, app
 * version, and links to messages, queue lookup, bonus, lucky draw and an explanation page. The
 * profile fields are read from saved preferences in onCreate. When the saved "isCYS" flag is the
 * string "true", the bonus and lucky-draw rows are hidden, their clicks do nothing and the
 * explanation row only shows a toast. Otherwise the bonus total is fetched once by getScoreSum and
 * cached in sumScore, which onClick passes to the bonus screen. checkVersion asks the server for
 * version data and hands it to UpdateManager.
 */
package com.renvanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.utils.MapUtils;
import com.android.utils.StringUtils;
import com.lidroid.xutils.util.LogUtils;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.DeviceUtils;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.PreferenceUtils;
import com.renvanix.utils.SystemUtils;
import com.renvanix.utils.ToastUtils;
import com.renvanix.utils.UpdateManager;
import com.renvanix.view.TitleBar;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends BaseActivity {

    private RelativeLayout aboutus_rl;
    private RelativeLayout my_bonus;
    private RelativeLayout my_lucky_rl;

    private TextView tv_version;
    private TextView txt_name, txt_mobile, my_bonus_num, aboutus_tv;
    /**
     * Rounded bonus total as text; stays "0" until a score reply arrives, and is sent with the
     * intent when the bonus row is clicked.
     */
    private String sumScore = "0";
    private TextView my_bonus_bottom_line;
    private ImageButton setting_head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        setting_head = (ImageButton) findViewById(R.id.setting_head);

        // Read once and captured by the click listener below, so a change to the preference after
        // onCreate does not reach that listener.
        final String isCYS = PreferenceUtils.getPrefString(MyApplication.context, "isCYS", "");

        String headImg = PreferenceUtils.getPrefString(MyApplication.context, "headImg", "");

        // A stored path containing "http" is loaded as is; any other non-empty value is taken as
        // relative and prefixed with the image base path. An empty value shows the bundled default
        // avatar.
        if (StringUtils.isNotEmpty(headImg)) {
            if (headImg.contains("http")) {
                OkHttpUtils.loadImg(headImg, setting_head);

            } else {
                OkHttpUtils.loadImg(ConnactionConfig.IMG_BASE_PATH + headImg, setting_head);

            }
        } else {
            setting_head.setImageResource(R.drawable.drive_avatar);
        }
        setting_head.setVisibility(View.VISIBLE);

        my_bonus_bottom_line = (TextView) findViewById(R.id.my_bonus_bottom_line);
        my_bonus = (RelativeLayout) findViewById(R.id.my_bonus);
        my_lucky_rl = (RelativeLayout) findViewById(R.id.my_lucky_rl);
        aboutus_rl = (RelativeLayout) findViewById(R.id.aboutus_rl);
        aboutus_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"true".equals(isCYS)) {
                    Intent intent = new Intent(SettingActivity.this, WebActivity.class);
                    intent.putExtra("title", "红包说明");
                    intent.putExtra("url", ConnactionConfig.URI_MONEYNOTE);
                    startActivity(intent);
                } else {
                    ToastUtils.showL(SettingActivity.this, "建设中……");
                }
            }
        });
        txt_name = (TextView) findViewById(R.id.setting_name);
        txt_mobile = (TextView) findViewById(R.id.setting_mobile);
        my_bonus_num = (TextView) findViewById(R.id.my_bonus_num);
        aboutus_tv = (TextView) findViewById(R.id.aboutus_tv);

        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_version.setText(SystemUtils.getVersionName(this));

        titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        String userName = PreferenceUtils.getPrefString(MyApplication.context, "userName", "");
        String staffName = PreferenceUtils.getPrefString(MyApplication.context, "staffName", "");
        // Masks the second character of the staff name: "ABC" becomes "A*C", "ABCD" becomes
        // "A*CD", and a one- or two-character name such as "AB" becomes "A*". An empty name is
        // left empty.
        if (StringUtils.isNotEmpty(staffName)) {
            if (staffName.length() >= 3) {
                staffName = staffName.substring(0, 1) + "*" + staffName.substring(2);
            } else {
                staffName = staffName.substring(0, 1) + "*";
            }
        }

        // Only an 11-character value is masked, keeping the first three and last four characters:
        // "12345678901" becomes "123****8901". Any other length is shown unchanged.
        if (userName != null && userName.length() == 11) {
            userName = userName.substring(0, 3) + "****" + userName.substring(7);
        }

        String companyName = PreferenceUtils.getPrefString(MyApplication.context, "companyName", "");

        txt_name.setText(userName + " " + staffName);
        txt_mobile.setText(companyName);

        // The score request is sent only when the bonus row is visible, so with the flag set
        // my_bonus_num is never filled.
        if (!"true".equals(isCYS)) {
            my_bonus.setVisibility(View.VISIBLE);
            my_lucky_rl.setVisibility(View.VISIBLE);
            my_bonus_bottom_line.setVisibility(View.VISIBLE);

            getScoreSum();
            aboutus_tv.setText("红包说明");
        } else {
            my_bonus.setVisibility(View.GONE);
            my_lucky_rl.setVisibility(View.GONE);
            my_bonus_bottom_line.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches the bonus total and writes it to both sumScore and my_bonus_num. Nothing is sent
     * when no customerId is saved or the device is offline, leaving the displayed value as the
     * layout set it.
     */
    private void getScoreSum() {
        String customerId = PreferenceUtils.getPrefString(MyApplication.context, "customerId", "");
        if (StringUtils.isNotEmpty(customerId) && DeviceUtils.isNetworkAvailable(this)) {
            LogUtils.i("isNetworkAvailable=true");
            BaseParam gpsInParam = new BaseParam();
            gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
            // The request body is a map whose "arguments" entry is a list holding the single map
            // that carries the device parameters.
            gpsInParam.getListParams().add(gpsInParam.getMapParams());
            Map<String, Object> params = new HashMap();
            params.put("arguments", gpsInParam.getListParams());
            OkHttpUtils.post(ConnactionConfig.GET_SCORE_SUM, params,
                    new GGCallback<BaseResult>(new GsonParser<BaseResult>(
                            BaseResult.class)) {
                        @Override
                        public void onResponse(BaseResult baseResult) {

                            List<Map<String, Object>> resultMapList = baseResult.getResults();
                            // Only the first result is read; an empty or missing list resets the
                            // total to "0".
                            if (resultMapList != null && resultMapList.size() > 0) {
                                Map<String, Object> resultMap = resultMapList.get(0);
                                String sumScoreStr = MapUtils.getString(resultMap.get("scoreInfo"), "sumScore", "0");
                                // Rounds half up to a whole number: "12.5" shows as 13 and "12.4"
                                // as 12. The string must parse as a decimal for BigDecimal to
                                // accept it.
                                sumScore = new BigDecimal(sumScoreStr).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                                my_bonus_num.setText(sumScore);
                            } else {
                                sumScore = "0";
                                my_bonus_num.setText("0");
                            }
                        }
                    }
            );
        }
    }


    /**
     * Routes clicks by view id. Most cases only build an intent, which is started at the end;
     * logout and the version check do their work directly and leave the intent null, as do the
     * bonus and lucky-draw cases when the flag is "true".
     */
    public void onClick(View v) {
        final String isCYS = PreferenceUtils.getPrefString(MyApplication.context, "isCYS", "");
        Intent intent = null;
        switch (v.getId()) {
            case R.id.layout_msgCenter:
                intent = new Intent(this, MessageActivity.class);
                break;
            case R.id.layout_useCar:
                intent = new Intent(this, CZZNActivity.class);
                break;
            case R.id.btn_logout:
                MyApplication.logout(true);
                break;
            case R.id.setting_paihao:
                intent = new Intent(this, WebActivity.class);
                // The saved phone value is appended to the query URL; an unset preference appends
                // an empty string.
                String phone = PreferenceUtils.getPrefString(this, "phone", "");
                intent.putExtra("title", "排号查询");
                intent.putExtra("url", ConnactionConfig.QUERYPAIHAOINFO + phone);
                break;
            case R.id.setting_positive:
                intent = new Intent(this, PosiitiveActivity.class);
                break;
            case R.id.version_tv:
                checkVersion();
                break;
            case R.id.setting_rel_hongbaoshuoming:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("title", "红包说明");
                intent.putExtra("url", ConnactionConfig.URI_MONEYNOTE);
                break;
            case R.id.my_bonus:
                if (!"true".equals(isCYS)) {
                    intent = new Intent(this, MyBonusActivity.class);
                    intent.putExtra("sumScore", sumScore);
                }
                break;
            case R.id.my_lucky_rl:
                if (!"true".equals(isCYS)) {
                    intent = new Intent(this, MyLuckyActivity.class);
                }
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Requests version data and hands it to UpdateManager only when the reply code is "SUCCESS";
     * any other code does nothing. The data field is cast to a map, so the reply must carry an
     * object there.
     */
    private void checkVersion() {
        OkHttpUtils.get(ConnactionConfig.URI_APPUPDATE, false,
                new GGCallback<BaseResult>(new GsonParser<BaseResult>(
                        BaseResult.class)) {
                    @Override
                    public void onResponse(BaseResult baseResult) {
                        if ("SUCCESS".equals(baseResult.getCode())) {
                            Map<String, Object> versionInfo = (Map<String, Object>) baseResult.getData();
                            UpdateManager manager = new UpdateManager(SettingActivity.this);
                            manager.checkUpdate(versionInfo);
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {
                        super.onFailure(e);
                    }
                });
    }
}
