/*
 * A background thread that keeps trying to register the stored push channel id with the server
 * until a call reports success. Each pass reads customerId and channelId from preferences, picks
 * an endpoint by the isCYS flag, posts asynchronously and then sleeps. The callback sets isSend,
 * which ends the loop on a later pass. A pass with no customerId or no channelId only sleeps and
 * tries again.
 */
package com.renvanix.thread;

import android.content.Context;

import com.android.utils.StringUtils;
import com.lidroid.xutils.util.LogUtils;
import com.renvanix.activity.MyApplication;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.DateUtils;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.PreferenceUtils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SendJpushId extends Thread{
    /**
     * Written by the callback and read by the loop; once it is true, run exits after its current
     * sleep.
     */
    private boolean isSend = false;
    public SendJpushId(Context context, String customerid) {
    }

    @Override
    public void run() {
        while (!isSend){
           String customerId =  PreferenceUtils.getPrefString(MyApplication.context,"customerId","");
            if (StringUtils.isNotEmpty(customerId)) {
                    LogUtils.w("线程开启：上传推送ID");
                String url = "";
                String isCYS =  PreferenceUtils.getPrefString(MyApplication.context,"isCYS","");
                // Only the exact string "true" selects the isCYS endpoint.
                if ("true".equals(isCYS)){
                    url = ConnactionConfig.SENT_CYS_PUSH_REGIST_ID;
                }else {
                    url = ConnactionConfig.SEND_TASK_PUSHID;
                }
               // Final so the callback can store the exact id that was sent.
               final  String jpushId = PreferenceUtils.getPrefString(MyApplication.context, "channelId","");
                if (StringUtils.isNotEmpty(jpushId)){
                    BaseParam taskParam = new BaseParam();
                    taskParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
                    Map<String,Object> staffInfo  = new HashMap<>();
                    staffInfo.put("staffPushId",jpushId);
                    taskParam.getMapParams().put("staffInfo",staffInfo);
                    // The request body becomes arguments:[{deviceFlow, staffInfo:{staffPushId}}].
                    taskParam.getListParams().add(taskParam.getMapParams());//添加参数

                    Map<String, Object> params = new HashMap<>();
                    params.put("arguments", taskParam.getListParams());
                    // The post is asynchronous, so the loop sleeps and may send again before this
                    // response arrives.
                    OkHttpUtils.post(url,params,new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
                        @Override
                        public void onFailure(IOException e) {
                                LogUtils.d("上传失败，1分钟后继续上传");
                        }

                        @Override
                        public void onResponse(BaseResult t) {
                            // On success the loop is stopped, and issend, the sent id and the time
                            // it was sent are saved to preferences.
                            if (t.getState().equals(Common.SUCCESS_CODE)){
                                isSend = true;
                                PreferenceUtils.setPrefBoolean(MyApplication.context,"issend",isSend);
                                PreferenceUtils.setPrefString(MyApplication.context,"jpushId",jpushId);
                                PreferenceUtils.setPrefString(MyApplication.context,"jpushTime",DateUtils.getTimeStr(new Date()));
                                    LogUtils.w("上传成功");
                            }else {
                                    LogUtils.w("上传失败，1分钟后继续上传");
                            }
                        }
                    });

                }else {
                        LogUtils.w("PushId还没注册，1分钟后级继续上传");
                }
            }
            try {
                // 20 * 1000 = 20000 ms between passes; an interrupt is printed and the loop goes
                // on.
                Thread.sleep(20*1000);//20秒执行一次请求
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
