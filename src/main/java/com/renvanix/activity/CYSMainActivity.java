/*
 * Hosts the main four-tab screen: a ViewPager of prebuilt fragments paired with bottom HintRela
 * tabs, two of which show counts fetched from the server. A handler polls the local database every
 * five seconds for a stored order-offer record, deletes it once it nears its timeout, and
 * otherwise opens CYSJiedanDialog. onCreate also checks for app updates, loads the offer timeout
 * from config, starts the push service and requests runtime permissions, whose result stores the
 * device ID. hint3 and hint4 are static so the static updateCount can set their badges.
 */
package com.renvanix.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.View;

import com.android.utils.CollectionUtils;
import com.android.utils.MapUtils;
import com.android.utils.StringUtils;
import com.baidu.android.pushservice.PushManager;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.renvanix.base.BaseResult;
import com.renvanix.base.CYSBaseActivity;
import com.renvanix.base.RefreshableFragment;
import com.renvanix.callback.GGCallback;
import com.renvanix.dialog.CYSJiedanDialog;
import com.renvanix.entity.AppConfig;
import com.renvanix.entity.CYSDialogData;
import com.renvanix.fragment.HomeFragment;
import com.renvanix.fragment.JiashiFragment;
import com.renvanix.fragment.ShangbaoFragment;
import com.renvanix.fragment.ZhixingFragment;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.PreferenceUtils;
import com.renvanix.utils.UpdateManager;
import com.renvanix.utils.Utils;
import com.renvanix.view.HintRela;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CYSMainActivity extends CYSBaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{

    /**
     * hints, hintsImgP, hintsImgN and fragments are parallel arrays by tab index 0 to 3.
     * setCurrentImg shows hintsImgP for the selected tab and hintsImgN for the others.
     */
    private HintRela[] hints = new HintRela[4];
    private int[] hintsImgP = new int[4];
    private int[] hintsImgN = new int[4];
    private ViewPager viewPager;
    private MyPagerAdapter adapter;
    private Fragment[] fragments  = new Fragment[4];
    private Message message = null;
    private static final int GET_CYS_ORDER_LIST = 1;
    /**
     * Milliseconds an offer record stays usable: 2 * 60 * 1000 = 120000, unless onCreate loads a
     * value from config.
     */
    private long timeOut = 2 * 60 * 1000;//默认2分钟
    private boolean hasSetTimeOut = false;
    /**
     * Created on the main thread during field setup, so its messages and reposted runnables run on
     * the main looper.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what)
            {
                case GET_CYS_ORDER_LIST://拿请求接单对话框内容
                    try {
                        // Takes a single record: the first one in receiveTime order as this
                        // selector sorts it.
                        Selector selector = Selector.from(CYSDialogData.class).orderBy("receiveTime",false);
                        CYSDialogData cysDialogData = getDb().findFirst(selector);
                        if(cysDialogData != null){//存库操作
                            long receiveTime = cysDialogData.getReceiveTime();
                            // Records are dropped 10 seconds before the timeout. With the default
                            // 120000 ms, a record aged 110000 ms or more is deleted and not shown.
                            // Only this one record is checked per tick.
                            if(System.currentTimeMillis() - receiveTime >= timeOut - 10000){
                                getDb().delete(cysDialogData);
                                cysDialogData = null;
                            }
                        }
                        // A shown record is not deleted here; only the age check above removes it.
                        // A dialog opens only while MyApplication.isNotShow is true.
                        if (cysDialogData != null && StringUtils.isNotEmpty(cysDialogData.getMessage()) && MyApplication.isNotShow) {
                            showDialogForReceiveOrder(cysDialogData);
                        }
                    }catch (DbException e){
                        LogUtils.d("db exception：" + e);
                    }
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Static so updateCount can reach them; each onCreate overwrites them with the newest
     * instance's views.
     */
    private static HintRela hint3 ;
    private static HintRela hint4 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.w("CYSMainActivity onCreate ------ ");

        // Requested before the layout is set; the answer arrives later in
        // onRequestPermissionsResult.
        addPersimmions();
        setContentView(R.layout.activity_main_test);
        HintRela hint1 = (HintRela) findViewById(R.id.hintview1);
        // The first and last tabs hide their badge; hint3 and hint4 carry the counts set by
        // updateCount.
        hint1.hideHint();
        hint1.setTitle("");
        hint1.setTopImg(R.mipmap.home_n);
        hints[0] = hint1;
        hintsImgP[0] = R.mipmap.home_p;
        hintsImgN[0] = R.mipmap.home_n;

        hint3 = (HintRela) findViewById(R.id.hintview3);
        hint3.setHintTxt("");
        hint3.setTitle("");
        hint3.setTopImg(R.mipmap.zhixing_n);
        hints[1] = hint3;
        hintsImgP[1] = R.mipmap.zhixing_p;
        hintsImgN[1] = R.mipmap.zhixing_n;

        hint4 = (HintRela) findViewById(R.id.hintview4);
        hint4.setHintTxt("");
        hint4.setTitle("");
        hint4.setTopImg(R.mipmap.jishi_n);
        hints[2] = hint4;
        hintsImgP[2] = R.mipmap.shangbao_p;
        hintsImgN[2] = R.mipmap.shangbao_n;

        HintRela hint5 = (HintRela) findViewById(R.id.hintview5);
        hint5.hideHint();
        hint5.setTitle("");
        hint5.setTopImg(R.mipmap.siji_n);
        hints[3] = hint5;
        hintsImgP[3] = R.mipmap.siji_p;
        hintsImgN[3] = R.mipmap.siji_n;

        viewPager = (ViewPager)findViewById(R.id.main_viewpager);
        fragments[0] = HomeFragment.getInstance(this);
        fragments[1] = ZhixingFragment.getInstance(this);
        fragments[2] = ShangbaoFragment.getInstance(this);
        fragments[3] = JiashiFragment.getInstance(this);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Marks tab 0 as selected to match the pager's starting page.
        setCurrentImg(0);

        //ViewPger监听事件
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentImg(position);
                // Badge counts refresh only when tab 1 or tab 2, the two with badges, comes into
                // view.
                if (position == 1 || position == 2){
                    updateCount();
                }
                // Every page except index 2 is cast to RefreshableFragment and refreshed; the page
                // at index 2 is never cast.
                if (position != 2) {
                    ((RefreshableFragment) fragments[position]).refreshContent(true);
                }
            }
            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {

            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        syncBaseInfo();

        updateCount();
        if (!hasSetTimeOut) {
            // Looks up the offer timeout stored under the config key truck_timeout.
            Selector truckTimeoutSelector = Selector.from(AppConfig.class).where("configKey", "=", "truck_timeout");
            //从db取
           try {
               AppConfig intervalAppConfig = MyApplication.getDb().findFirst(truckTimeoutSelector);
               if (intervalAppConfig != null && StringUtils.isNotEmpty(intervalAppConfig.getConfigValue())){
                   // The config value is in minutes: "3" gives 3 * 60 * 1000 = 180000 ms. A
                   // missing or empty value keeps the default, and a database error is only
                   // logged.
                   timeOut = StringUtils.toLong(intervalAppConfig.getConfigValue())*60*1000;
               }
           }catch (DbException e){
                LogUtils.d("db exception：" + e);
           }

            hasSetTimeOut = true;
        }

        // run executes once on this new thread. postDelayed then reposts the same runnable to
        // handler, so every later run happens on the main looper every 5000 ms until onDestroy
        // clears handler.
        Thread getOrderListThread = new Thread(){
            @Override
            public void run() {
                //每5秒检查一次接单对话框数据
                message = handler.obtainMessage(GET_CYS_ORDER_LIST);
                handler.sendMessage(message);
                handler.postDelayed(this, 5000);
            }
        };
        getOrderListThread.start();

        // 以apikey的方式登录
        PushManager.startWork(getApplicationContext(),
                0,
                Utils.getMetaValue(this, "api_key"));
    }

    /**
     * Only a SUCCESS code passes the data, cast to a map, to UpdateManager; failures go to the
     * base callback.
     */
    private void syncBaseInfo() {
        //同步app升级信息
        OkHttpUtils.get(ConnactionConfig.URI_APPUPDATE, false, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {

            @Override
            public void onResponse(BaseResult baseResult) {
                if ("SUCCESS".equals(baseResult.getCode())) {
                    Map<String,Object> versionInfo = (Map<String,Object>)baseResult.getData();
                    UpdateManager manager = new UpdateManager(CYSMainActivity.this);
                    manager.checkUpdate(versionInfo);
                }
            }

            @Override
            public void onFailure(IOException e) {
                super.onFailure(e);
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.w("CYSMainActivity onResume ------ ");
    }
    @Override
    protected void onDestroy() {
        // Stops the 5-second poll for offers, which would otherwise outlive this screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    @Override
    public void onRefresh() {
        LogUtils.w("onRefresh ------ ");
    }
    @Override
    public void onClick(View v) {
        // setCurrentItem to a different page also fires onPageSelected, which repeats
        // setCurrentImg and runs the refreshes there.
        switch (v.getId())
        {
            case R.id.hintview1:
                viewPager.setCurrentItem(0);
                setCurrentImg(0);
                break;
            case R.id.hintview3:
                viewPager.setCurrentItem(1);
                setCurrentImg(1);
                break;
            case R.id.hintview4:
                viewPager.setCurrentItem(2);
                setCurrentImg(2);
                break;
            case R.id.hintview5:
                viewPager.setCurrentItem(3);
                setCurrentImg(3);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the first result row: reScheduleCount goes on hint3's badge and competeCount on
     * hint4's. An empty result leaves both badges unchanged. Because the method is static, it
     * works on whichever views the last onCreate stored.
     */
    public static void updateCount() {
        OkHttpUtils.post(ConnactionConfig.GET_PROVIDER_SCHEDULE_COUNT, Common.getBaseParamMap(), new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
            @Override
            public void onResponse(BaseResult baseResult) {
                List<Map<String, Object>> resultMapList = baseResult.getResults();
                if (CollectionUtils.isNotEmpty(resultMapList)) {
                    Map<String, Object> resultMap = resultMapList.get(0);
                    String reScheduleCount =  MapUtils.getString(resultMap, "reScheduleCount");
                    String competeCount =  MapUtils.getString(resultMap, "competeCount");

                    hint3.setHintTxt(reScheduleCount);
                    hint4.setHintTxt(competeCount);
                }
            }

            @Override
            public void onFailure(IOException e) {
                super.onFailure(e);
            }
        });
    }

    //设置点击图片形成新的导航界面
    private void setCurrentImg(int position){
        for (int j = 0; j < hints.length; j++) {
            if (position == j) {
                hints[j].setTopImg(hintsImgP[j]);
                hints[j].setTitleColorSelected();
            } else {
                hints[j].setTopImg(hintsImgN[j]);
                hints[j].setTitleColorUnselected();
            }
        }
    }


    /**
     * getItem returns the instances built in onCreate rather than new ones; the page count is the
     * array length, four.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    /**
     * 显示请求接单对话框
     * @param cysDialogData
     */
    private void showDialogForReceiveOrder(CYSDialogData cysDialogData){
        Intent intent = new Intent(context, CYSJiedanDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("extraMessage", cysDialogData.getMessage());
        intent.putExtra("message", bundle);
        intent.putExtra("id", cysDialogData.getId());
        context.startActivity(intent);
    }

    /**
     * 6.0以上版本可以实时获取我们应用所需要的权限
     */
    @TargetApi(23)
    public void addPersimmions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ArrayList<String> permissions = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if(permissions.size() > 0){
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 100);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case 100://手机状态
                // Proceeds whenever any result came back; a getDeviceId failure is caught below.
                // An empty ID is stored as _.
                if (grantResults.length > 0) {
                    try {
                        TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        String imei = mTm.getDeviceId();
                        if(StringUtils.isEmpty(imei)){
                            imei = "_";
                        }
                        PreferenceUtils.setPrefString(MyApplication.context, "deviceId", imei);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }
}
