/*
 * Drives the main screen of a driver app. onCreate asks for runtime permissions and binds views,
 * then either opens LoginActivity or starts the GPS service, runs the first fetches in init and
 * starts a poll that repeats every frequency milliseconds through handler. The screen shows one of
 * two lists chosen by mode: transport tasks (mode 1, getTask then refreshData) or pickup bills
 * (mode 2, getTihuoList then refreshDatatihuo), each rebuilt as inflated rows in lin_orderList.
 * Every request is built the same way: a BaseParam map holding a "deviceFlow" entry, that map
 * added to its own list, and the list posted under "arguments" with a GGCallback that parses a
 * BaseResult. Most fetches need a non-empty "customerId" preference, and the poll, onResume and
 * onRefresh all read the shared fields mode and isCYSMode, while new-task alerts compare ids
 * against the app-wide MyApplication.taskIdList set.
 */
package com.renvanix.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.CollectionUtils;
import com.android.utils.GsonUtils;
import com.android.utils.MapUtils;
import com.android.utils.StringUtils;
import com.baidu.android.pushservice.PushManager;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.dialog.JiedanDialog;
import com.renvanix.entity.CurrentTihuo;
import com.renvanix.entity.CurrentTransportTask;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.BeanMapConverts;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.DeviceUtils;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.PreferenceUtils;
import com.renvanix.utils.ToastUtils;
import com.renvanix.utils.UpdateManager;
import com.renvanix.utils.Utils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Pull-to-refresh container: a swipe calls onRefresh, showRefresh turns its spinner on, and
     * the getTask and getTihuoList responses turn it off.
     */
    private SwipeRefreshLayout swilayout;

    public static boolean needFrashList = false;
    private TextView txt_shouche, txt_jiedan, txt_mission, route_manager, tv_car_tail, tv_car_type, line_order_list_bottom, main_cys_3;
    private RelativeLayout lin_orderEmpty;
    private Button btn_binding;
    private Button button_withdraw;
    private LinearLayout lin_orderList;
    private ImageButton main_driver_img;
    private TextView main_cellphone_1, main_company_2, txt_setting;
    private RelativeLayout rl_root;
    private RadioGroup rdp_wenzi;
    private RadioButton rab_line1, rab_line2;
    /**
     * Time of the last back press that showed the exit toast; onKeyDown finishes only when the
     * next back press comes within 2000 ms of it.
     */
    private long mExitTime;
    /**
     * Set by getDriverState from the last result that carries a driverState map: acceptState "01"
     * gives true, anything else false. It picks the txt_jiedan label and whether txt_shouche
     * shows.
     */
    private boolean driverState = false;//true-空闲，false-忙碌
    /**
     * Becomes true once getDriverState sees a result whose taskAcceptType is "01", and nothing in
     * this class sets it back to false. While it is true, the poll and onRefresh skip
     * getAppointList and the footer rl_root stays hidden.
     */
    private boolean isCYSMode = false;
    /**
     * The what code of the one message the poll sends to handler.
     */
    private static final int GET_APPOINT_LIST = 1;
    /**
     * Poll interval in milliseconds, 30000 unless the "frequency" preference holds a number of
     * seconds; for example "20" becomes 20 * 1000 = 20000.
     */
    private int frequency = 30 * 1000;
    /**
     * True until the first getTask response with at least one result. Tasks already present at
     * launch therefore fill taskIdList without vibration or sound, and later responses alert for
     * unseen ids.
     */
    private boolean firstIn = true;
    /**
     * Which list is shown: 1 for transport tasks, anything else for pickup bills. The radio group
     * sets it, and the poll, onResume and onRefresh read it to choose between getTask and
     * getTihuoList.
     */
    private int mode = 1;
    /**
     * Whole-number score text from getScoreSum, "0" until that answers. The main_cys_3 click reads
     * it when tapped, so the bonus screen gets the latest value.
     */
    private String sumScore = "0";
    /**
     * Holds the last message the poll obtained from handler before sending it.
     */
    private Message message = null;

    /**
     * Handles the back key with a double-press exit. A press more than 2000 ms after mExitTime
     * shows a toast and records the time, and a press within that window finishes the activity.
     * For example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms each show
     * the toast. Returning true stops the default back handling from also running; every other key
     * goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        LogUtils.i("keyCode=" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                LogUtils.i("再按一次退出");
                Toast.makeText(MyApplication.context, "再按一次退出", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                LogUtils.i("退出");
                Toast.makeText(MyApplication.context, "退出", Toast.LENGTH_SHORT).show();
                finish();
            }
            return true;

        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Sets up the screen and starts the work that depends on login. Permissions are requested
     * before anything else. setHead runs before any network reply, so the cached name, company and
     * avatar show at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LogUtils.w("MainActivity onCreate ------ ");

        // The grant result arrives in onRequestPermissionsResult, which stores the device id once
        // READ_PHONE_STATE is granted.
        addPersimmions();

        // Opens the base class loading dialog before the layout is set; closeLoadDialog in the
        // getTask and getTihuoList paths closes it.
        showLoadingDialogNSecLong(5);
        setContentView(R.layout.activity_main);

        main_driver_img = (ImageButton) findViewById(R.id.main_driver_img);
        txt_setting = (TextView) findViewById(R.id.main_txt_setting);
        swilayout = (SwipeRefreshLayout) findViewById(R.id.swilayout);
        swilayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        txt_mission = (TextView) findViewById(R.id.main_mission);
        route_manager = (TextView) findViewById(R.id.route_manager);
        btn_binding = (Button) findViewById(R.id.btn_binding);
        button_withdraw = (Button) findViewById(R.id.button_withdraw);
        txt_jiedan = (TextView) findViewById(R.id.main_jiedan);
        txt_shouche = (TextView) findViewById(R.id.main_shouche);
        tv_car_type = (TextView) findViewById(R.id.tv_car_head);

        line_order_list_bottom = (TextView) findViewById(R.id.line_order_list_bottom);

        rdp_wenzi = (RadioGroup) findViewById(R.id.main_rdg_order);
        rab_line1 = (RadioButton) findViewById(R.id.main_rad_line1);
        rab_line2 = (RadioButton) findViewById(R.id.main_rad_line2);

        lin_orderList = (LinearLayout) findViewById(R.id.main_order_list);
        lin_orderEmpty = (RelativeLayout) findViewById(R.id.main_order_list_empty);
        rl_root = (RelativeLayout) findViewById(R.id.foot);
        main_cellphone_1 = (TextView) findViewById(R.id.main_cellphone_1);
        main_company_2 = (TextView) findViewById(R.id.main_company_2);
        main_cys_3 = (TextView) findViewById(R.id.main_cys_3);

        // Swipes call onRefresh on this activity.
        swilayout.setOnRefreshListener(this);

        // These four views route taps to onClick, which picks the action by view id.
        txt_setting.setOnClickListener(this);
        txt_mission.setOnClickListener(this);
        route_manager.setOnClickListener(this);
        button_withdraw.setOnClickListener(this);

        // Switching tabs changes mode and fetches the matching list at once instead of waiting for
        // the next poll. The checked button is looked up by id: main_rad_yundan1 selects tasks and
        // main_rad_yundan2 selects pickup bills, and each also mirrors the choice onto rab_line1
        // and rab_line2. Any other id changes nothing.
        rdp_wenzi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton btn = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                switch (btn.getId()) {
                    case R.id.main_rad_yundan1:
                        LogUtils.d("进当前运单");
                        rab_line1.setChecked(true);
                        rab_line2.setChecked(false);
                        mode = 1;
                        getTask();
                        break;
                    case R.id.main_rad_yundan2:
                        LogUtils.d("进当前提货单");
                        rab_line1.setChecked(false);
                        rab_line2.setChecked(true);
                        mode = 2;
                        getTihuoList();
                        break;
                }
            }
        });
        // These two flags are removed on every creation, so whatever reads them later starts from
        // their absent defaults.
        PreferenceUtils.removePref(MyApplication.context, "isSendGPS");
        PreferenceUtils.removePref(MyApplication.context, "issend");
        PreferenceUtils.getPrefString(MyApplication.context, "companyName", "");

        // setHead shows the cached profile now; getDriverName fetches a fresh one and calls
        // setHead again when it answers.
        setHead();
        getDriverName();
        String customerId = PreferenceUtils.getPrefString(MyApplication.context, "customerId", "");
        String autoLogin = PreferenceUtils.getPrefString(MyApplication.context, "autoLogin", "false");
        // Not logged in means no stored customerId, or autoLogin is "false" and the application
        // reports no login. In that case LoginActivity is started on top of this one, and none of
        // the GPS, init or polling work begins during this creation.
        if (StringUtils.isEmpty(customerId) || ("false".equals(autoLogin) && MyApplication.isNotLogined())) {

            LogUtils.w("not logined, init ------");
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);

        } else {
            LogUtils.i("customerId=" + customerId + "");
            ((MyApplication) MyApplication.context).startGpsService();
            LogUtils.w("have logined, init ------ ");

            init();

            // Interval override from preferences; see frequency for the step from seconds to
            // milliseconds.
            String frequencyStr = PreferenceUtils.getPrefString(MyApplication.context, "frequency", "");
            if (StringUtils.isNotEmpty(frequencyStr)) {
                frequency = StringUtils.toInt(frequencyStr) * 1000;
            }
            // The Thread runs once on its own thread. Because it is also a Runnable, it then
            // reposts itself through handler.postDelayed, so every later run happens on handler's
            // main-thread looper, frequency milliseconds apart. Each run sends GET_APPOINT_LIST,
            // and the loop stops only when onDestroy clears handler.
            Thread getAppointListThread = new Thread() {
                @Override
                public void run() {
                    message = handler.obtainMessage(GET_APPOINT_LIST);
                    handler.sendMessage(message);
                    handler.postDelayed(this, frequency);
                }
            };
            getAppointListThread.start();
        }

        // Runs in both branches, so the request is also sent when customerId is still empty.
        addDriverRedAmtJrn();

        // 以apikey的方式登录
        PushManager.startWork(getApplicationContext(),
                0,
                Utils.getMetaValue(this, "api_key"));

    }

    /**
     * Receives the poll tick. customerId is read again on every tick, so once the preference is
     * cleared the loop keeps running but makes no requests. Outside isCYSMode it first checks for
     * appointments, then reloads the list chosen by mode.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_APPOINT_LIST:
                    String customerId = PreferenceUtils.getPrefString(MyApplication.context, "customerId", "");
                    if (!isCYSMode && StringUtils.isNotEmpty(customerId)) {
                        getAppointList();
                    }
                    if (StringUtils.isNotEmpty(customerId)) {
                        if (mode == 1) {
                            getTask();
                        } else {
                            getTihuoList();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Fetches the driver profile and caches it in preferences. For each result with a staffInfo
     * map it stores staffName, providerName (as companyName) and headImg. A non-null
     * taskAcceptType writes the "isCYSMode" preference as "true" for "01" and "false" otherwise.
     * setHead runs once per result, so the last result decides the header. A state other than
     * success shows the server's description in a toast, and a network failure is ignored. Only
     * the preference is written here; the isCYSMode field is set by getDriverState.
     */
    private void getDriverName() {
        BaseParam gpsInParam = new BaseParam();
        gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
        // The map is added to its own list, so the posted params are {"arguments": [{"deviceFlow":
        // {...}}]}. Other methods put more keys into that same map before this step.
        gpsInParam.getListParams().add(gpsInParam.getMapParams());
        Map<String, Object> params = new HashMap();
        params.put("arguments", gpsInParam.getListParams());
        OkHttpUtils.post(ConnactionConfig.GET_DRIVER_INFO, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(
                BaseResult.class)) {

            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public void onResponse(BaseResult t) {
                if (Common.SUCCESS_CODE.equals(t.getState())) {
                    List<Map<String, Object>> resultMapList = t.getResults();
                    if (resultMapList != null && resultMapList.size() > 0) {

                        Map<String, Object> staffInfo = null;
                        String taskAcceptType = null;
                        for (Map<String, Object> resultMap : resultMapList) {
                            // The casts are unchecked: a staffInfo that is not a map, or a
                            // taskAcceptType that is not a string, throws ClassCastException
                            // inside the callback.
                            staffInfo = (Map<String, Object>) resultMap.get("staffInfo");
                            if (staffInfo != null) {
                                String staffName = MapUtils.getString(staffInfo, "staffName", "");
                                PreferenceUtils.setPrefString(MyApplication.context, "staffName", staffName);
                                String companyName = MapUtils.getString(staffInfo, "providerName", "");
                                PreferenceUtils.setPrefString(MyApplication.context, "companyName", companyName);
                                String headImg = MapUtils.getString(staffInfo, "headImg", "");
                                PreferenceUtils.setPrefString(MyApplication.context, "headImg", headImg);
                            }
                            taskAcceptType = (String) resultMap.get("taskAcceptType");
                            if (taskAcceptType != null) {
                                if ("01".equals(taskAcceptType)) {
                                    PreferenceUtils.setPrefString(MyApplication.context, "isCYSMode", "true");
                                } else {
                                    PreferenceUtils.setPrefString(MyApplication.context, "isCYSMode", "false");
                                }
                            }
                            setHead();
                        }
                    }
                } else {
                    ToastUtils.showL(MyApplication.context, t.getStateDescribe());
                }
            }
        });
    }

    /**
     * Renders the header from preferences and masks personal data. A staffName of three or more
     * characters has its second character replaced, so "ABCD" becomes "A*CD". A name of one or two
     * characters becomes its first character plus "*", so "AB" gives "A*", and an empty name stays
     * empty. A userName longer than seven characters keeps its first three characters and
     * everything from index 7, so "12345678901" shows as "123****8901"; names of seven or fewer
     * characters are shown unmasked.
     */
    private void setHead() {
        String userName = PreferenceUtils.getPrefString(MyApplication.context, "userName", "");
        String staffName = PreferenceUtils.getPrefString(MyApplication.context, "staffName", "");
        staffName = (StringUtils.isNotEmpty(staffName)) ? (staffName.length() >= 3) ? (staffName.substring(0, 1) + "*" + staffName.substring(2)) : (staffName.substring(0, 1) + "*") : staffName;
        if (userName != null && userName.length() > 7) {
            userName = userName.substring(0, 3) + "****" + userName.substring(7);
        }
        main_cellphone_1.setText(userName + " " + staffName);

        String companyName = PreferenceUtils.getPrefString(MyApplication.context, "companyName", "");
        main_company_2.setText(companyName);

        // A headImg containing "http" is loaded as given, any other value is appended to
        // IMG_BASE_PATH, and an empty value falls back to the bundled avatar.
        String headImg = PreferenceUtils.getPrefString(MyApplication.context, "headImg", "");
        if (StringUtils.isNotEmpty(headImg)) {
            if (headImg.contains("http")) {
                OkHttpUtils.loadImg(headImg, main_driver_img);
            } else {
                OkHttpUtils.loadImg(ConnactionConfig.IMG_BASE_PATH + headImg, main_driver_img);
            }
        } else {
            main_driver_img.setImageResource(R.drawable.drive_avatar);
        }

        main_driver_img.setVisibility(View.VISIBLE);

        // The listener is replaced on every setHead call. It reads sumScore when tapped, not when
        // set, so the bonus screen receives the current score.
        main_cys_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, MyBonusActivity.class);
                intent.putExtra("sumScore", sumScore);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the spinner from code when a list fetch starts; the swipe gesture shows it by itself.
     */
    private void showRefresh() {
        swilayout.setRefreshing(true);
    }

    /**
     * Reloads the visible list each time the screen returns to the front, plus the score in mode
     * 1. onResume also follows onCreate, so on a logged-in launch getTask and getScoreSum can run
     * both from init and from here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("-----onResume-----");

        String customerId = PreferenceUtils.getPrefString(MyApplication.context, "customerId", "");
        if (StringUtils.isNotEmpty(customerId)) {
            if (mode == 1) {
                getTask();
                getScoreSum();
            } else {
                getTihuoList();
            }
        }
    }

    protected void onStart() {
        super.onStart();
        LogUtils.d("-----onStart-----");

    }

    /**
     * Fetches the score total, but only with a stored customerId and a network; otherwise it does
     * nothing and the label keeps its old text. It reads scoreInfo.sumScore from the first result,
     * defaulting to "0", and rounds half-up to a whole number: "12.5" shows as 13 and "12.4" as
     * 12. A value BigDecimal cannot parse throws NumberFormatException inside the callback. An
     * empty result list sets the label to zero. Failures are left to GGCallback's default
     * handling.
     */
    private void getScoreSum() {
        LogUtils.w("getTask ------ ");
        String customerId = PreferenceUtils.getPrefString(MyApplication.context, "customerId", "");
        if (StringUtils.isNotEmpty(customerId) && DeviceUtils.isNetworkAvailable(this)) {
            LogUtils.i("isNetworkAvailable=true");

            BaseParam gpsInParam = new BaseParam();
            gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
            gpsInParam.getListParams().add(gpsInParam.getMapParams());
            Map<String, Object> params = new HashMap();
            params.put("arguments", gpsInParam.getListParams());
            OkHttpUtils.post(ConnactionConfig.GET_SCORE_SUM, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
                @Override
                public void onResponse(BaseResult baseResult) {
                    List<Map<String, Object>> resultMapList = baseResult.getResults();
                    if (resultMapList != null && resultMapList.size() > 0) {
                        Map<String, Object> map = resultMapList.get(0);
                        sumScore = MapUtils.getString(map.get("scoreInfo"), "sumScore", "0");
                        sumScore = new BigDecimal(sumScore).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                        main_cys_3.setText("积分：" + sumScore);
                    } else {
                        main_cys_3.setText("积分：0");
                    }
                }
            });
        }
    }

    /**
     * First load after login. Network calls are made only when the network is up: driver state,
     * the update check and, with a customerId, the task list and score. The database check
     * afterwards only logs.
     */
    private void init() {

        LogUtils.w("MainActivity init ------ ");
        if (DeviceUtils.isNetworkAvailable(this)) {
            getDriverState();
            syncBaseInfo();

            String customerId = PreferenceUtils.getPrefString(MyApplication.context, "customerId", "");
            LogUtils.w("MainActivity init ------ customerId= " + customerId);
            if (StringUtils.isNotEmpty(customerId)) {
                getTask();
                getScoreSum();
            }

        }

        if (MyApplication.getDb() == null) {
            LogUtils.i("com.renvanix.activity.MainActivity.onCreate(),MyApplication.db==null");
        } else {
            LogUtils.i("com.renvanix.activity.MainActivity.onCreate(),MyApplication.db <> null");
        }
    }

    /**
     * Clears both the self-reposting poll runnable and any queued GET_APPOINT_LIST message, so the
     * loop does not outlive the activity and touch its views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Only logs. The new intent is not passed to setIntent, so getIntent keeps returning the one
     * that created the activity.
     */
    protected void onNewIntent(Intent intent) {

        LogUtils.w("MainActivity onNewIntent ------ ");

    }

    private void showJiedanDialog() {
        Bundle bundle = getIntent().getBundleExtra("message");
        Intent intent = new Intent(this, JiedanDialog.class);
        intent.putExtra("message", bundle);
        startActivity(intent);

    }

    /**
     * Reads the driver's mode and accept state and updates the footer. Each result with
     * taskAcceptType "01" sets isCYSMode, and each driverState map overwrites driverState, so the
     * last one wins. For example, a single result {taskAcceptType "02", driverState {acceptState
     * "01"}} leaves isCYSMode as it was. If that value was false, it writes "false" to the
     * preference, shows the footer, labels txt_jiedan with jiedaning and shows txt_shouche. An
     * empty result list still reaches the UI step with the fields' previous values.
     */
    private void getDriverState() {

        LogUtils.w("getDriverState ------ ");

        BaseParam gpsInParam = new BaseParam();
        gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
        gpsInParam.getListParams().add(gpsInParam.getMapParams());
        Map<String, Object> params = new HashMap();
        params.put("arguments", gpsInParam.getListParams());
        OkHttpUtils.post(ConnactionConfig.GET_DRIVER_ACCEPT_STATE, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(
                BaseResult.class)) {

            @Override
            public void onResponse(BaseResult baseResult) {
                List<Map<String, Object>> resultMapList = baseResult.getResults();
                if (resultMapList != null && resultMapList.size() > 0) {
                    for (Map<String, Object> resultMap : resultMapList) {
                        String taskAcceptType = (String) resultMap.get("taskAcceptType");
                        if ("01".equals(taskAcceptType)) {
                            isCYSMode = true;
                        }
                        Map<String, Object> driverStateMap = (Map<String, Object>) resultMap.get("driverState");
                        if (driverStateMap != null) {
                            String acceptState = (String) driverStateMap.get("acceptState");
                            if ("01".equals(acceptState)) {//接单状态   01-接单 02-休息
                                driverState = true;
                            } else {
                                driverState = false;
                            }
                        }
                    }
                }

                // The preference mirrors the field here. In isCYSMode the whole footer is hidden
                // and the accept-state labels are left untouched.
                if (isCYSMode) {
                    PreferenceUtils.setPrefString(MyApplication.context, "isCYSMode", "true");
                    rl_root.setVisibility(View.GONE);

                } else {
                    PreferenceUtils.setPrefString(MyApplication.context, "isCYSMode", "false");
                    rl_root.setVisibility(View.VISIBLE);

                    if (driverState) {
                        txt_jiedan.setText(R.string.jiedaning);
                        txt_shouche.setVisibility(View.VISIBLE);
                    } else {
                        txt_shouche.setVisibility(View.GONE);
                        txt_jiedan.setText(R.string.woyaojiedan);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
                super.onFailure(e);
            }
        });
    }

    /**
     * Alerts for a new task: a 2000 ms vibration and the default notification sound, or the
     * default alarm sound when no notification sound is set.
     */
    private void vibratorAndSound() {
        Vibrator vibrator = (Vibrator) MyApplication.context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(2000);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (notificationSound == null) {
            notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        }
        Ringtone r = RingtoneManager.getRingtone(MyApplication.context, notificationSound);
        r.play();
    }

    /**
     * Loads the current transport tasks and renders them. Nothing happens without a customerId.
     * Without a network it shows an error toast and stops both the loading dialog and the spinner.
     * On a response with results, it clears the stored CurrentTransportTask rows, builds one task
     * per result, alerts for ids not yet in MyApplication.taskIdList and then adds all ids to that
     * set. A response with no results still calls refreshData with an empty list, which shows the
     * empty view, and leaves firstIn unchanged.
     */
    private void getTask() {

        LogUtils.w("getTask ------ ");

        final String customerId = PreferenceUtils.getPrefString(MyApplication.context, "customerId", "");
        if (StringUtils.isNotEmpty(customerId)) {

            showRefresh();
            final List<CurrentTransportTask> transportTaskList = new ArrayList();
            if (DeviceUtils.isNetworkAvailable(this)) {

                BaseParam gpsInParam = new BaseParam();
                gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
                gpsInParam.getListParams().add(gpsInParam.getMapParams());
                Map<String, Object> params = new HashMap();
                params.put("arguments", gpsInParam.getListParams());
                OkHttpUtils.post(ConnactionConfig.GET_TASK_LIST, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(
                        BaseResult.class)) {

                    @Override
                    public void onResponse(BaseResult baseResult) {

                        swilayout.setRefreshing(false);

                        List<Map<String, Object>> resultMapList = baseResult.getResults();
                        if (resultMapList != null && resultMapList.size() > 0) {

                            try {
                                // A DbException here is only logged, so the list is still built
                                // and shown from the response.
                                getDb().deleteAll(CurrentTransportTask.class);
                                LogUtils.i("deleteAll CurrentTransportTask");
                            } catch (DbException e) {

                                LogUtils.e("" + e);
                            }

                            CurrentTransportTask transportTask = null;
                            Map<String, Object> orderInfo = null;

                            Map<String, Object> sourceInfo = null;

                            Map<String, Object> stationInfo = null;

                            // 任务信息
                            Map<String, Object> taskInfo = null;
                            Map<String, Object> unloadShips = null;

                            List<String> taskIdList = new ArrayList();
                            for (Map<String, Object> resultMap : resultMapList) {

                                // stationInfo, sourceInfo and unloadShips are dereferenced below
                                // without a null check, so each result must carry all three.
                                // orderInfo may be missing, which leaves orderNo and source empty.
                                stationInfo = (Map<String, Object>) resultMap.get("stationInfo");
                                sourceInfo = (Map<String, Object>) resultMap.get("sourceInfo");
                                taskInfo = (Map<String, Object>) resultMap.get("taskInfo");
                                orderInfo = (Map<String, Object>) resultMap.get("orderInfo");
                                unloadShips = (Map<String, Object>) resultMap.get("unloadShips");
                                String orderNo = "";
                                String source = "";
                                if (orderInfo != null) {
                                    orderNo = (String) orderInfo.get("ordNo");
                                    source = (String) orderInfo.get("source");//订单来源
                                }
                                // BeanMapConverts fills the task from the taskInfo map; the order
                                // and location fields are then set on it from the sibling maps.
                                transportTask = BeanMapConverts.convert(taskInfo, CurrentTransportTask.class);

                                // Any flag other than "0" copies the relationship list, which
                                // refreshData uses to draw the linked order numbers.
                                String unloadRelationshipFlag = Utils.getString(unloadShips.get("unloadRelationshipFlag"));
                                transportTask.setUnloadRelationshipFlag(unloadRelationshipFlag);
                                if (!unloadRelationshipFlag.equals("0")) {//非单仓
                                    transportTask.setUnloadRelationships((ArrayList<Map<String, Object>>) unloadShips.get("unloadRelationships"));
                                }

                                taskIdList.add(transportTask.getTaskId());

                                if (MyApplication.taskIdList == null) {
                                    MyApplication.taskIdList = new HashSet<String>();
                                }

                                // The set only grows, so an id counts as new only once. For
                                // example, with {A} stored and a response of A and B, only B
                                // triggers vibratorAndSound (unless firstIn), and afterwards the
                                // set holds {A, B}. Two new ids in one response alert twice.
                                if (!MyApplication.taskIdList.contains(transportTask.getTaskId())) {
                                    // 如果能进到这里，说明新任务出现了
                                    LogUtils.w("vibratorAndSound ------" + "transportTask.getTaskId()= " + transportTask.getTaskId());
                                    if (!firstIn) {
                                        vibratorAndSound();
                                    }
                                }
                                transportTask.setOrderNo(orderNo);
                                transportTask.setSource(source);
                                transportTask.setStationCityName((String) stationInfo.get("stationCityName"));
                                transportTask.setSourceCityName((String) sourceInfo.get("sourceCityName"));
                                transportTask.setStationName((String) stationInfo.get("stationName"));
                                transportTask.setSourceName((String) sourceInfo.get("sourceName"));
                                transportTask.setSourceCategory((String) sourceInfo.get("sourceCategory"));
                                transportTaskList.add(transportTask);
                            }

                            // Cleared only after a non-empty response, so alerts start from the
                            // second non-empty load.
                            firstIn = false;

                            if (MyApplication.taskIdList == null) {
                                MyApplication.taskIdList = new HashSet<String>();
                            }
                            MyApplication.taskIdList.addAll(taskIdList);
                        }

                        // closeLoadDialog here is what ends the dialog opened in onCreate on the
                        // first load.
                        refreshData(transportTaskList);
                        closeLoadDialog();
                    }

                    @Override
                    public void onFailure(IOException e) {
                        super.onFailure(e);
                        closeLoadDialog();
                        swilayout.setRefreshing(false);
                    }
                });
            } else {
                ToastUtils.showL(this, R.string.net_error);
                closeLoadDialog();
                swilayout.setRefreshing(false);
            }
        }
    }

    /**
     * Rebuilds the task rows. A non-empty list clears lin_orderList, shows it with its bottom line
     * and hides the empty view, then inflates main_order_list_item for each task, fills it, wires
     * its taps and appends it. A null or empty list only switches visibility to the empty view;
     * the old rows are hidden, not removed.
     */
    private void refreshData(List<CurrentTransportTask> transportTaskList) {

        LogUtils.w("refreshData ------ ");
        if (transportTaskList != null && transportTaskList.size() > 0) {
            lin_orderList.removeAllViews();

            lin_orderEmpty.setVisibility(View.GONE);
            lin_orderList.setVisibility(View.VISIBLE);
            line_order_list_bottom.setVisibility(View.VISIBLE);
            for (final CurrentTransportTask transportTask : transportTaskList) {
                LinearLayout orderItem = (LinearLayout) getLayoutInflater().inflate(R.layout.main_order_list_item, null);
                LinearLayout layout = (LinearLayout) orderItem.findViewById(R.id.main_current_btns);
                final LinearLayout layout_order_list = (LinearLayout) orderItem.findViewById(R.id.layout_order_list);
                TextView txt_luxian = (TextView) orderItem.findViewById(R.id.main_order_item_xianlu);
                TextView tnotv = (TextView) orderItem.findViewById(R.id.main_order_item_tno);
                TextView txt_orderid = (TextView) orderItem.findViewById(R.id.main_order_item_orderid);
                final TextView tv_order_no = (TextView) orderItem.findViewById(R.id.tv_order_no);
                TextView txt_time = (TextView) orderItem.findViewById(R.id.main_order_item_time);
                TextView txt_toupai = (TextView) orderItem.findViewById(R.id.main_order_item_toupai);
                Button btn_map = (Button) orderItem.findViewById(R.id.mian_checkmap);
                Button btn_zhuangche = (Button) orderItem.findViewById(R.id.main_zhuangche);
                Button btn_xieche = (Button) orderItem.findViewById(R.id.main_xieche);
                TextView txt_type = (TextView) orderItem.findViewById(R.id.main_order_item_type);
                TextView txt_isfenxie = (TextView) orderItem.findViewById(R.id.main_order_item_isfenxie);
                TextView changetv = (TextView) orderItem.findViewById(R.id.main_order_item_ischange);
                TextView txt_driver = (TextView) orderItem.findViewById(R.id.main_order_item_driver);
                TextView txt_line = (TextView) orderItem.findViewById(R.id.main_order_item_line);


                // The route text reads "source-station"; state 1 below may shorten it to the
                // source alone.
                txt_type.setText(transportTask.getSource());//订单来源
                tnotv.setText("任务编号：" + transportTask.getDispatchNo());
                txt_luxian.setText(transportTask.getSourceName() + "-" + transportTask.getStationName());

                if (null != transportTask) {
                    // A non-empty planLoadWeight must be a number string, since parseDouble throws
                    // on text. Below 20000 shows the isfenxie label, so 18000 shows it and 20000,
                    // null or empty hides it.
                    if (StringUtils.isNotEmpty(transportTask.getPlanLoadWeight()) && Double.parseDouble(transportTask.getPlanLoadWeight()) < 20000) {

                        txt_isfenxie.setVisibility(View.VISIBLE);
                    } else {

                        txt_isfenxie.setVisibility(View.GONE);
                    }

                    txt_orderid.setText("运单号：" + transportTask.getOrderNo());

                    // The date and time strings are joined before formatting, once for loading and
                    // once for unloading. State 1 may replace this text with the loading time
                    // alone.
                    txt_time.setText("计划装/卸车时间:" + Utils.formatDateTimeMDHM(transportTask.getPlanLoadDate() + transportTask.getPlanLoadTime()) + "—" + Utils.formatDateTimeMDHM(transportTask.getPlanUnloadDate() + transportTask.getPlanUnloadTime()));

                    txt_toupai.setText("车头：" + transportTask.getTruckTouNo() + "/" + "车拍：" + transportTask.getTruckPaiNo());//车头-车拍
                    txt_driver.setText("驾驶员：" + transportTask.getDriverName() + "/" + "押运员：" + transportTask.getSupercargoName());
                    txt_line.setText("指定线路：" + transportTask.getStandardRouteName() + "/" + "标准重车里程(km)：" + transportTask.getStandardMileage());

                    tv_order_no.setText(transportTask.getSourceOrdId());

                    // The left icon of tv_order_no marks the role: none for flag "0", the father
                    // icon for "1" and the son icon for any other flag. Index 2 of
                    // getCompoundDrawables is the right drawable, so setting the left one keeps
                    // whatever arrow is already on the right.
                    Drawable drawableSon = null;
                    Drawable drawableFather = null;

                    if (transportTask.getUnloadRelationshipFlag().equals("0")) {//单仓
                        tv_order_no.setCompoundDrawables(null, null, null, null);
                    } else {
                        if (transportTask.getUnloadRelationshipFlag().equals("1")) {//父
                            drawableFather = getResources().getDrawable(R.drawable.ic_father);
                            drawableFather.setBounds(0, 0, drawableFather.getIntrinsicWidth(), drawableFather.getIntrinsicHeight());
                            tv_order_no.setCompoundDrawables(drawableFather, null, tv_order_no.getCompoundDrawables()[2], null);
                        } else {//子
                            drawableSon = getResources().getDrawable(R.drawable.ic_son);
                            drawableSon.setBounds(0, 0, drawableSon.getIntrinsicWidth(), drawableSon.getIntrinsicHeight());
                            tv_order_no.setCompoundDrawables(drawableSon, null, tv_order_no.getCompoundDrawables()[2], null);
                        }
                    }

                    // For a linked task, each relationship becomes one line in layout_order_list.
                    // A parent ("1") lists childOrderNo entries with the son icon, and any other
                    // linked flag lists parentOrderNo entries with the father icon. The icon
                    // drawables are created once per row and shared by these lines.
                    if (!transportTask.getUnloadRelationshipFlag().equals("0") && transportTask.getUnloadRelationships() != null && transportTask.getUnloadRelationships().size() > 0) {
                        for (Map<String, Object> map : transportTask.getUnloadRelationships()) {
                            TextView tv = new TextView(this);
                            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            tv.setLayoutParams(layoutParams);
                            tv.setTextColor(Color.parseColor("#666666"));
                            tv.setPadding(0, 5, 0, 0);
                            tv.setCompoundDrawablePadding(5);
                            if (transportTask.getUnloadRelationshipFlag().equals("1")) {//父
                                tv.setText(Utils.getString(map.get("childOrderNo")));
                                if (drawableSon == null) {
                                    drawableSon = getResources().getDrawable(R.drawable.ic_son);
                                    drawableSon.setBounds(0, 0, drawableSon.getIntrinsicWidth(), drawableSon.getIntrinsicHeight());
                                }
                                tv.setCompoundDrawables(drawableSon, null, null, null);
                            } else {//子
                                tv.setText(Utils.getString(map.get("parentOrderNo")));
                                if (drawableFather == null) {
                                    drawableFather = getResources().getDrawable(R.drawable.ic_father);
                                    drawableFather.setBounds(0, 0, drawableFather.getIntrinsicWidth(), drawableFather.getIntrinsicHeight());
                                }
                                tv.setCompoundDrawables(drawableFather, null, null, null);
                            }
                            layout_order_list.addView(tv);
                        }
                    }

                    // Tapping the order number of a linked task shows or hides the relationship
                    // list and swaps the right arrow: arrow_top_gray when opening,
                    // arrow_bottom_gray when closing. Index 0, the left role icon, is kept.
                    // isShown also returns false when an ancestor is hidden, so such a tap opens
                    // the list.
                    tv_order_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!transportTask.getUnloadRelationshipFlag().equals("0")) {//非单仓
                                if (layout_order_list.isShown()) {
                                    layout_order_list.setVisibility(View.GONE);
                                    Drawable drawable = getResources().getDrawable(R.drawable.arrow_bottom_gray);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    tv_order_no.setCompoundDrawables(tv_order_no.getCompoundDrawables()[0], null, drawable, null);
                                } else {
                                    layout_order_list.setVisibility(View.VISIBLE);
                                    Drawable drawable = getResources().getDrawable(R.drawable.arrow_top_gray);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    tv_order_no.setCompoundDrawables(tv_order_no.getCompoundDrawables()[0], null, drawable, null);
                                }
                            }
                        }
                    });

                    // A taskState that toInt cannot turn into a number leaves state at 0. Such
                    // states fall to the last branch, where "12A" and "12B" are matched as
                    // strings.
                    int state = 0;
                    try {
                        state = StringUtils.toInt(transportTask.getTaskState());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // State 1 shows only the zhuangche button and state 2 only the xieche button.
                    // For state 1, unless the source equals the literal tested below, the time
                    // text drops the unloading part and the route shows the source alone. Other
                    // states go to the last branch: "12A" or "12B" show changetv and hide both
                    // buttons, and any other state, such as "3", disables both and hides the whole
                    // button bar.
                    if (state == 1) {
                        btn_zhuangche.setEnabled(true);
                        btn_zhuangche.setVisibility(View.VISIBLE);
                        btn_xieche.setEnabled(false);
                        btn_xieche.setVisibility(View.GONE);
                        if (!transportTask.getSource().equals("好气网")) {
                            txt_time.setText("计划装车时间:" + Utils.formatDateTimeMDHM(transportTask.getPlanLoadDate() + transportTask.getPlanLoadTime()));
                            txt_luxian.setText(transportTask.getSourceName());
                        }
                    } else if (state == 2) {
                        btn_zhuangche.setEnabled(false);
                        btn_zhuangche.setVisibility(View.GONE);
                        btn_xieche.setEnabled(true);
                        btn_xieche.setVisibility(View.VISIBLE);
                    } else {
                        if (transportTask.getTaskState().equals("12A") || transportTask.getTaskState().equals("12B")) {
                            changetv.setVisibility(View.VISIBLE);
                            btn_xieche.setEnabled(false);
                            btn_xieche.setVisibility(View.GONE);
                            btn_zhuangche.setEnabled(false);
                            btn_zhuangche.setVisibility(View.GONE);
                        } else {
                            btn_xieche.setEnabled(false);
                            btn_zhuangche.setEnabled(false);
                            layout.setVisibility(View.GONE);
                        }
                    }

                    // The row opens CurrentOrderActivity with only the task id. The zhuangche and
                    // xieche buttons pass the whole task as the "task" extra, so it travels
                    // through the platform's serialization of intent extras.
                    final String taskid = transportTask.getTaskId();
                    orderItem.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showLoadingDialogNSecLong(3);
                            Intent intent = new Intent(MainActivity.this, CurrentOrderActivity.class);
                            intent.putExtra("taskid", taskid);
                            startActivity(intent);
                        }
                    });
                    btn_zhuangche.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showLoadingDialogNSecLong(3);
                            Intent intent = new Intent(MainActivity.this, ZhuangcheActivity.class);
                            intent.putExtra("task", transportTask);
                            startActivity(intent);
                        }
                    });

                    btn_xieche.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showLoadingDialogNSecLong(3);
                            Intent intent = new Intent(MainActivity.this, XiecheActivity.class);
                            intent.putExtra("task", transportTask);
                            startActivity(intent);
                        }
                    });

                    // The map button opens CheckLineActivity with the task's fields as extras;
                    // wayBillId carries the task id too. Task state "1" gives the same
                    // loading-only time and source-only route as the row, and other states give
                    // the full pair. The extras "zaizhong" and "distance" are added only when
                    // their values are non-empty. Any exception is logged, so a failed tap does
                    // nothing.
                    btn_map.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent();
                                intent.setClass(MainActivity.this, CheckLineActivity.class);
                                intent.putExtra("taskId", transportTask.getTaskId());
                                intent.putExtra("standardMileage", transportTask.getStandardMileage());
                                intent.putExtra("wayBillId", transportTask.getTaskId());
                                intent.putExtra("showBaseInfo", true);
                                intent.putExtra("source", transportTask.getSource());
                                if (StringUtils.isNotEmpty(transportTask.getPlanLoadWeight())) {
                                    intent.putExtra("zaizhong", transportTask.getPlanLoadWeight());
                                }
                                if (transportTask.getTaskState().equals("1")) {
                                    intent.putExtra("planTime", "计划装车时间:" + Utils.formatDateTimeMDHM(transportTask.getPlanLoadDate() + transportTask.getPlanLoadTime()));
                                    intent.putExtra("xianlu", transportTask.getSourceName());
                                } else {
                                    intent.putExtra("planTime", "计划装/卸车时间:" + Utils.formatDateTimeMDHM(transportTask.getPlanLoadDate() + transportTask.getPlanLoadTime()) + "—" + Utils.formatDateTimeMDHM(transportTask.getPlanUnloadDate() + transportTask.getPlanUnloadTime()));
                                    intent.putExtra("xianlu", transportTask.getSourceName() + "-" + transportTask.getStationName());
                                }
                                intent.putExtra("taskState", transportTask.getTaskState());
                                intent.putExtra("dunGongLi", transportTask.getRefUnitPrice());
                                intent.putExtra("refAmtMode", transportTask.getRefAmtMode());
                                if (StringUtils.isNotEmpty(transportTask.getSourceName())) {
                                    intent.putExtra("distance", transportTask.getSourceName());
                                }
                                startActivity(intent);
                            } catch (Exception e) {
                                LogUtils.e("" + e);
                            }
                        }
                    });

                    lin_orderList.addView(orderItem);
                }

                // Requests a redraw of the rebuilt list.
                lin_orderList.invalidate();
            }
        } else {
            lin_orderEmpty.setVisibility(View.VISIBLE);
            lin_orderList.setVisibility(View.GONE);
            line_order_list_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Loads pickup bills for mode 2. With a customerId and a network, it posts to BILLLOADINGLIST
     * with requestType "current" added to the device map. It builds one CurrentTihuo per result
     * from its ladingInfo, loadingInfo and dispatchInfo maps, all three of which must be present,
     * and renders them. Without a network no request is made. A failure closes the loading dialog.
     */
    private void getTihuoList() {
        LogUtils.w("getTihuoList ------ ");
        final String customerId = PreferenceUtils.getPrefString(MyApplication.context, "customerId", "");
        if (StringUtils.isNotEmpty(customerId)) {
            showRefresh();
            final List<CurrentTihuo> tihuoList = new ArrayList();
            if (DeviceUtils.isNetworkAvailable(this)) {
                BaseParam gpsInParam = new BaseParam();
                Map<String, Object> deviceMap = Common.getDeviceParamMap();
                deviceMap.put("requestType", "current");
                gpsInParam.getMapParams().put("deviceFlow", deviceMap);
                gpsInParam.getListParams().add(gpsInParam.getMapParams());
                Map<String, Object> params = new HashMap();
                params.put("arguments", gpsInParam.getListParams());
                OkHttpUtils.post(ConnactionConfig.BILLLOADINGLIST, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(
                        BaseResult.class)) {

                    @Override
                    public void onResponse(BaseResult baseResult) {
                        swilayout.setRefreshing(false);
                        List<Map<String, Object>> resultMapList = baseResult.getResults();
                        if (resultMapList != null && resultMapList.size() > 0) {
                            for (Map<String, Object> resultMap : resultMapList) {
                                Map<String, Object> ladingInfo = (Map<String, Object>) resultMap.get("ladingInfo");
                                Map<String, Object> loadingInfo = (Map<String, Object>) resultMap.get("loadingInfo");
                                Map<String, Object> dispatchInfo = (Map<String, Object>) resultMap.get("dispatchInfo");

                                CurrentTihuo tihuo = new CurrentTihuo();

                                if (MyApplication.taskIdList == null) {
                                    MyApplication.taskIdList = new HashSet<String>();
                                }

                                // Concatenating with "" turns the id objects into text, so a
                                // missing key becomes the string "null" instead of failing.
                                tihuo.setLadingId("" + ladingInfo.get("ladingId"));
                                tihuo.setLadingNo((String) ladingInfo.get("ladingNo"));
                                tihuo.setStatus((String) ladingInfo.get("status"));
                                tihuo.setRequestLoadingTime((String) loadingInfo.get("requestLoadingTime"));
                                tihuo.setId("" + loadingInfo.get("id"));
                                tihuo.setSourceName((String) loadingInfo.get("sourceName"));
                                tihuo.setLoadingEndTime((String) loadingInfo.get("loadingEndTime"));
                                tihuo.setSuttle((String) loadingInfo.get("suttle"));
                                tihuo.setTractorPlate((String) dispatchInfo.get("tractorPlate"));
                                tihuo.setSemitrailerPlate((String) dispatchInfo.get("semitrailerPlate"));
                                if (tihuo != null) {
                                    tihuoList.add(tihuo);
                                }
                            }
                        }
                        // An empty or missing result list still reaches refreshDatatihuo as an
                        // empty list, which shows the empty view.
                        refreshDatatihuo(tihuoList);
                        closeLoadDialog();
                        swilayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(IOException e) {
                        super.onFailure(e);
                        closeLoadDialog();
                    }
                });
            }
        }

    }


    /**
     * Rebuilds the pickup-bill rows in the same container refreshData uses, so switching mode
     * replaces the task rows with these. Each row shows the source, the bill number, the requested
     * loading time and the plates. Its zhuangche button opens ZhuangcheActivity with the bill as
     * "tihuo" and mode 2. A null or empty list only shows the empty view.
     */
    private void refreshDatatihuo(List<CurrentTihuo> tihuoList) {
        if (tihuoList != null && tihuoList.size() > 0) {
            lin_orderList.removeAllViews();

            lin_orderEmpty.setVisibility(View.GONE);
            lin_orderList.setVisibility(View.VISIBLE);
            line_order_list_bottom.setVisibility(View.VISIBLE);
            LinearLayout layout = null;
            for (final CurrentTihuo tihuo : tihuoList) {
                layout = (LinearLayout) getLayoutInflater().inflate(R.layout.main_tihuodan_item, null);
                Button zhuangchebt = (Button) layout.findViewById(R.id.main_zhuangche);

                TextView qiyuanditv = (TextView) layout.findViewById(R.id.main_order_item_xianlu);
                TextView tihuodantv = (TextView) layout.findViewById(R.id.main_order_item_isfenxie);
                TextView endtimetv = (TextView) layout.findViewById(R.id.main_order_item_time);
                TextView toupaitv = (TextView) layout.findViewById(R.id.main_order_item_toupai);
                TextView shijiantv = (TextView) layout.findViewById(R.id.main_order_item_shijian);
                TextView jingzhongtv = (TextView) layout.findViewById(R.id.main_order_item_jingzhong);

                qiyuanditv.setText("气源地：" + tihuo.getSourceName());
                tihuodantv.setText(tihuo.getLadingNo());
                endtimetv.setText("计划装车完成时间：" + tihuo.getRequestLoadingTime());
                toupaitv.setText("车头：" + tihuo.getTractorPlate() + "/" + "车拍：" + tihuo.getSemitrailerPlate());
                zhuangchebt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showLoadingDialogNSecLong(3);
                        Intent intent = new Intent(MainActivity.this, ZhuangcheActivity.class);
                        intent.putExtra("tihuo", tihuo);
                        intent.putExtra("mode", 2);
                        startActivity(intent);
                    }
                });

                lin_orderList.addView(layout);
            }
            lin_orderList.invalidate();
        } else {
            lin_orderEmpty.setVisibility(View.VISIBLE);
            lin_orderList.setVisibility(View.GONE);
            line_order_list_bottom.setVisibility(View.GONE);
        }

    }


    /**
     * Checks for an app update. Success is read from getCode equal to "SUCCESS", unlike the
     * getState checks elsewhere. The data object is then cast to a map and handed to
     * UpdateManager.checkUpdate. Failures go to GGCallback's default handling.
     */
    private void syncBaseInfo() {

        OkHttpUtils.get(ConnactionConfig.URI_APPUPDATE, false, new GGCallback<BaseResult>(new GsonParser<BaseResult>(
                BaseResult.class)) {

            @Override
            public void onResponse(BaseResult baseResult) {

                if ("SUCCESS".equals(baseResult.getCode())) {
                    Map<String, Object> versionInfo = (Map<String, Object>) baseResult.getData();
                    UpdateManager manager = new UpdateManager(MainActivity.this);
                    manager.checkUpdate(versionInfo);
                }
            }

            @Override
            public void onFailure(IOException e) {
                super.onFailure(e);
            }
        });

    }

    /**
     * The swipe handler repeats the poll's work: appointments when not in isCYSMode, then the list
     * chosen by mode, and all of it only with a customerId.
     */
    @Override
    public void onRefresh() {
        LogUtils.w("onRefresh ------ ");

        String customerId = PreferenceUtils.getPrefString(MyApplication.context, "customerId", "");
        if (!isCYSMode && StringUtils.isNotEmpty(customerId)) {
            getAppointList();
        }

        if (StringUtils.isNotEmpty(customerId)) {
            if (mode == 1) {
                getTask();
            } else {
                getTihuoList();
            }

        }
    }

    /**
     * Fetches pending appointment entries and opens one JiedanDialog per entry. Each entry is
     * serialized with GsonUtils.toJson and stored under "appointJrn" in a new map, and that map is
     * serialized again, so the value of "appointJrn" is itself a serialized string. The result
     * goes into a bundle under "extraMessage", passed as the "message" extra. Nothing here
     * remembers which entries were shown, so an entry returned by several polls opens a dialog
     * each time. Without a network it logs and shows an error toast.
     */
    private void getAppointList() {

        LogUtils.w("getAppointList");
        if (DeviceUtils.isNetworkAvailable(this)) {

            BaseParam gpsInParam = new BaseParam();
            gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
            gpsInParam.getListParams().add(gpsInParam.getMapParams());
            Map<String, Object> params = new HashMap();
            params.put("arguments", gpsInParam.getListParams());
            OkHttpUtils.post(ConnactionConfig.GET_TASK_APPOINT_JRN_LIST, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(
                    BaseResult.class)) {

                @Override
                public void onResponse(BaseResult baseResult) {
                    List<Map<String, Object>> resultMapList = baseResult.getResults();
                    if (resultMapList != null && resultMapList.size() > 0) {
                        for (Map<String, Object> map : resultMapList) {
                            List<Map<String, Object>> appointJrnList = (List<Map<String, Object>>) map.get("appointJrn");
                            if (appointJrnList != null) {
                                for (Map<String, Object> appointJrn : appointJrnList) {
                                    Intent intent = new Intent(MainActivity.this, JiedanDialog.class);

                                    Map<String, Object> msgMap = new HashMap<>();
                                    msgMap.put("appointJrn", GsonUtils.toJson(appointJrn));

                                    String appointJrnStr = GsonUtils.toJson(msgMap);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("extraMessage", appointJrnStr);

                                    intent.putExtra("message", bundle);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(IOException e) {
                    super.onFailure(e);
                }
            });
        } else {
            LogUtils.d("网络错误");
            ToastUtils.showL(this, R.string.net_error);
        }
    }

    /**
     * Routes taps by view id. The withdraw button shows an inline dialog. main_jiedan and
     * main_shouche send the accept state. The other cases build an intent that is started once
     * after the switch.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.button_withdraw:
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_withdraw, null);
                // A ColorDrawable made without a color is transparent, so only the custom layout's
                // own background shows. setContentView comes after show() so the custom view
                // replaces the content the dialog builds when it is first shown.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
                dialog.show();
                dialog.setContentView(dialogView);
                Button button_close = (Button) dialogView.findViewById(R.id.button_close);
                button_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }

                });
                break;
            // Of the navigation cases, only this one opens the loading dialog first.
            case R.id.main_mission:
                showLoadingDialogNSecLong(3);
                intent = new Intent(MainActivity.this, OrderActivity.class);
                break;
            case R.id.main_txt_setting:

                intent = new Intent(MainActivity.this, SettingActivity.class);
                break;
            case R.id.route_manager:
                intent = new Intent(MainActivity.this, LineManagerActivity.class);
                break;

            case R.id.main_jiedan:
                // Sends "01" only while the label still reads woyaojiedan, so a tap while already
                // accepting does nothing.
                if (txt_jiedan.getText().toString().trim().equals(getString(R.string.woyaojiedan))) {
                    sendDriverAcceptState("01");
                }
                break;
            case R.id.main_shouche:
                sendDriverAcceptState("02");
                break;
            case R.id.btn_binding:
                intent = new Intent(MainActivity.this, BindingActivity.class);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
        }

        // Cases that only show a dialog or send a request leave intent null, so nothing is started
        // for them.
        if (null != intent)
            startActivity(intent);
    }

    /**
     * Reports the accept state, "01" or "02" as passed by onClick, with a driverState map added
     * beside deviceFlow. Any response, whatever its state, switches the labels: "01" shows
     * jiedaning and txt_shouche, and anything else hides txt_shouche and restores woyaojiedan. The
     * driverState field is not updated here. Without a network it shows a toast and sends nothing,
     * and a failure shows a toast too.
     */
    private void sendDriverAcceptState(final String acceptState) {
        LogUtils.w("sendDriverAcceptState ------ ");

        if (DeviceUtils.isNetworkUnavailable(this)) {
            ToastUtils.showL(MyApplication.context, R.string.net_error);
            return;
        }

        BaseParam gpsInParam = new BaseParam();
        gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());

        Map<String, Object> driverStateMap = new HashMap<>();
        driverStateMap.put("acceptState", acceptState);
        gpsInParam.getMapParams().put("driverState", driverStateMap);
        gpsInParam.getListParams().add(gpsInParam.getMapParams());
        Map<String, Object> params = new HashMap();
        params.put("arguments", gpsInParam.getListParams());
        OkHttpUtils.post(ConnactionConfig.SEND_DRIVER_ACCEPT_STATE, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(
                BaseResult.class)) {

            @Override
            public void onResponse(BaseResult baseResult) {
                if ("01".equals(acceptState)) {
                    txt_jiedan.setText(R.string.jiedaning);
                    txt_shouche.setVisibility(View.VISIBLE);
                } else {
                    txt_shouche.setVisibility(View.GONE);
                    txt_jiedan.setText(R.string.woyaojiedan);
                }
            }

            @Override
            public void onFailure(IOException e) {

                LogUtils.w(e);
                ToastUtils.showL(MyApplication.context, "上传司机接车状态失败");
            }
        });
    }

    /**
     * Posts a driverMoneyJrn map with the stored customerId, an empty ordNo, operType "1" and
     * auditState "3". For each result whose driverMoneyJrn.redAmt parses to more than zero, it
     * opens LuckyMsgDialogActivity with type "1" and that amount: "5.20" opens it, and "0" does
     * not. Failures go to GGCallback's default handling.
     */
    private void addDriverRedAmtJrn() {

        BaseParam gpsInParam = new BaseParam();
        gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());

        Map<String, Object> driverMoneyJrnMap = new HashMap<>();
        String customerId = PreferenceUtils.getPrefString(MyApplication.context, "customerId", "");
        driverMoneyJrnMap.put("customerId", customerId);
        driverMoneyJrnMap.put("ordNo", "");
        driverMoneyJrnMap.put("operType", "1");
        driverMoneyJrnMap.put("auditState", "3");

        gpsInParam.getMapParams().put("driverMoneyJrn", driverMoneyJrnMap);
        gpsInParam.getListParams().add(gpsInParam.getMapParams());
        Map<String, Object> params = new HashMap();
        params.put("arguments", gpsInParam.getListParams());
        OkHttpUtils.post(ConnactionConfig.ADD_DRIVER_RED_AMT_JRN, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(
                BaseResult.class)) {
            @Override
            public void onResponse(BaseResult baseResult) {

                List<Map<String, Object>> resultMapList = baseResult.getResults();

                if (CollectionUtils.isNotEmpty(resultMapList)) {
                    Map<String, Object> driverMoneyJrnMap = null;
                    for (Map<String, Object> map : resultMapList) {
                        driverMoneyJrnMap = (Map<String, Object>) map.get("driverMoneyJrn");
                        String redAmount = MapUtils.getString(driverMoneyJrnMap, "redAmt", "0");
                        // A missing redAmt falls back to "0", which fails the greater-than-zero
                        // test, so no dialog opens for it.
                        if (StringUtils.isNotEmpty(redAmount) && StringUtils.toDouble(redAmount) > 0) {
                            Intent intent = new Intent(MainActivity.this, LuckyMsgDialogActivity.class);
                            intent.putExtra("type", "1");
                            intent.putExtra("redAmount", redAmount);
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
                super.onFailure(e);
            }
        });
    }

    /**
     * Collects the storage, phone state, camera and fine location permissions not yet granted and
     * requests them in one call with code 100, which onRequestPermissionsResult matches. Below API
     * 23 nothing is requested, since those versions grant permissions at install time. When all
     * four are already granted, no dialog appears.
     */
    @TargetApi(23)
    public void addPersimmions() {
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (permissions.size() > 0) {
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 100);
            }
        }
    }

    /**
     * For request 100 with any results, stores the device id under "deviceId" once
     * READ_PHONE_STATE is granted, whichever other permissions were refused. An empty id is stored
     * as "_". Any exception from the lookup is printed and the preference is left as it was. Other
     * request codes only reach the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0) {
                    try {
                        TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            String imei = mTm.getDeviceId();
                            if (StringUtils.isEmpty(imei)) {
                                imei = "_";
                            }
                            PreferenceUtils.setPrefString(MyApplication.context, "deviceId", imei);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

}
