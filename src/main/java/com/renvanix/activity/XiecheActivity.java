/*
 * Records the unloading of one transport task: arrival, unload start, unload end and leave times,
 * gross, tare and net weight, and a photo of the unloading weigh slip. onCreate takes the task
 * from the Intent and restores any locally stored draft for that task into the fields. It then
 * fetches the task detail from the server for its load info, which checkTime later compares
 * against. Text watchers keep each weight to two decimals and at most 100000, and they refill net
 * weight as gross minus tare. A photo from the camera or the gallery lands in one shared file and
 * is uploaded, and the returned path becomes imgId. Going back or opening the picker saves the
 * draft; submitting validates the entries, posts the unload record, and on success finishes and
 * deletes the draft.
 */
package com.renvanix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.utils.MapUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToolUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.base.BaseResultForImage;
import com.renvanix.callback.GGCallback;
import com.renvanix.dialog.DateAndTime;
import com.renvanix.entity.CurrentTransportTask;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.param.GsonParserForImage;
import com.renvanix.param.YsTransportLoadInfo;
import com.renvanix.param.YsTransportUnloadInfo;
import com.renvanix.utils.BeanMapConverts;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.DateUtils;
import com.renvanix.utils.DeviceUtils;
import com.renvanix.utils.DialogUtils;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.PreferenceUtils;
import com.renvanix.utils.ToastUtils;
import com.renvanix.view.TitleBar;
import com.dallelin.yunli.R;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiecheActivity extends BaseActivity  implements TextWatcher{

    private Button xieche_submit;//提交
    private TextView txt_gettime;//到厂时间
    private TextView txt_endtime;//卸车完成时间

    private TextView tv_unloadStartTime;//卸车开始时间
    private TextView tv_unloadLeaveTime;//离厂时间

    private EditText edt_maozhong;//毛重
    private EditText edt_pizhong;//皮重
    private EditText txt_jingzhong;//净重
    private ImageView img_bangdan;//图片
    private TextView txt_orderno;//订单号
    private TextView txt_taskid;//运单号
    private TextView txt_chetou;//车头号
    private TextView txt_chepai;//车牌号
    private CurrentTransportTask task;//表格数据
    private Uri imageuri;
    /**
     * Shared photo file on external storage. The camera result and the copied gallery image both
     * land here, and updatePhoto always uploads from this file.
     */
    private File file;
    /**
     * Server path of the uploaded slip image, either restored from the draft or taken from the
     * upload reply. checkInput and doUnLoad both require it to be non-empty before submitting.
     */
    private String imgId;

    /**
     * Local draft row for this task, loaded by setInfo and written by saveData. It stays null
     * until a row is found or saveData creates one, and clean deletes the stored row but keeps
     * this reference.
     */
    private YsTransportUnloadInfo info;

    /**
     * Load info of the task, filled only when the detail request returns a result. checkTime
     * compares arrival against its load end time, and the check is skipped while this is null.
     */
    private YsTransportLoadInfo loadInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.w("onCreate");
        setContentView(R.layout.activity_xiecheing);
        // The starting Intent must carry a CurrentTransportTask under "task"; setInfo, setData and
        // getTaskDetail all dereference it. initView runs before setData so the views and their
        // watchers exist when the draft values are written in.
        task = (CurrentTransportTask) getIntent().getSerializableExtra("task");
        initView();
        initUri();
        setData();
        getTaskDetail(task.getTaskId());
    }


    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.w("onStop");

    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.w("onPause");

    }

    /**
     * Enables submit only when net weight, arrival time and unload end time are non-empty
     * according to ToolUtils and an image id is present. Unload start and leave times take no
     * part, so submit can be enabled while they are blank.
     */
    private void checkInput() {

        if (!ToolUtils.isNotEmpty(txt_jingzhong) || !ToolUtils.isNotEmpty(txt_gettime)
                || !ToolUtils.isNotEmpty(txt_endtime) || !StringUtils.isNotEmpty(imgId)) {
            xieche_submit.setEnabled(false);
        } else {
            xieche_submit.setEnabled(true);
        }

    }

    /**
     * Restores the draft row for this task into the form, then shows the task's identifying
     * numbers. With no draft row only checkInput and the task labels run, which leaves submit
     * disabled.
     */
    private void setData() {
        setInfo();
        LogUtils.w("info=" + info);
        if (info != null) {
            setText(txt_gettime, info.getArriveDate() + " " + info.getArriveTime());
            setText(txt_endtime, info.getUnloadEndDate() + " " + info.getUnloadEndTime());
            // The watchers added in initView fire on these setText calls, and once both weights
            // are filled setJingzhong writes net weight in "0.00" form. The net weight line below
            // then replaces that value.
            setText(edt_maozhong, info.getUnloadWeightMao());
            setText(edt_pizhong, info.getUnloadWeightPi());
            if (StringUtils.isNotEmpty(info.getUnloadWeightMao()) && StringUtils.isNotEmpty(info.getUnloadWeightPi())) {
                // Gross and tare keep their decimals, and trailing zeros are dropped. A negative
                // difference is shown as "0". For example, gross 30 and tare 12 give 18, gross
                // 30.5 and tare 12.25 give 18.25, and gross 10 and tare 12 give 0.
                double jingzhong = StringUtils.toDouble(info.getUnloadWeightMao()) - StringUtils.toDouble(info.getUnloadWeightPi());
                setText(txt_jingzhong, jingzhong < 0 ? "0" : new DecimalFormat("0.##").format(jingzhong));
            }
            LogUtils.d("图片路径：" + info.getImageUrl());
            // A stored image path also restores the preview and counts toward enabling submit,
            // without uploading the photo again.
            if (StringUtils.isNotEmpty(info.getImageUrl())) {
                imgId = info.getImageUrl();
                OkHttpUtils.loadImg(ConnactionConfig.IMG_BASE_PATH + imgId, img_bangdan);
            }
        }
        checkInput();
        txt_taskid.setText(task.getOrderNo());
        txt_orderno.setText(task.getSourceOrdId());
        txt_chetou.setText(task.getTruckTouNo());
        txt_chepai.setText(task.getTruckPaiNo());

    }

    /**
     * Shows an empty field for values that start with "null". When a draft was saved without a
     * time, the arrival text is built from null + " " + null, giving "null null", and this blanks
     * it.
     */
    private void setText(TextView view, String str) {
        if (str == null || str.startsWith("null")) {
            view.setText("");
        } else {
            view.setText(str);
        }
    }

    /**
     * Finds the first stored unload row whose taskId equals this task's id. A database error is
     * logged, and info becomes null as if no draft existed.
     */
    private void setInfo() {
        try {
            Selector selector = Selector.from(YsTransportUnloadInfo.class).where("taskId", "=", task.getTaskId());
            info = getDb().findFirst(selector);
        } catch (DbException e) {
            e.printStackTrace();
            info = null;
        }
    }

    /**
     * Looks up every view, wires the title bar back button and attaches the three weight watchers.
     * Each watcher's setText call re-enters the same watcher.
     */
    private void initView() {
        LogUtils.w("initView");
        xieche_submit = (Button) findViewById(R.id.xieche_submit);

        txt_gettime = (TextView) findViewById(R.id.tv_x_arriveDateTime);
        txt_endtime = (TextView) findViewById(R.id.tv_x_unloadEndDateTime);
        tv_unloadStartTime = (TextView) findViewById(R.id.tv_unloadStartTime);
        tv_unloadLeaveTime = (TextView) findViewById(R.id.tv_unloadLeaveTime);

        edt_maozhong = (EditText) findViewById(R.id.tv_x_unloadWeightMao);
        edt_pizhong = (EditText) findViewById(R.id.tv_x_unloadWeightPi);
        txt_jingzhong = (EditText) findViewById(R.id.tv_x_unloadWeightJing);
        img_bangdan = (ImageView) findViewById(R.id.tv_x_unloadeVidence);

        txt_chetou = (TextView) findViewById(R.id.xieche_chetou);
        txt_chepai = (TextView) findViewById(R.id.xieche_chepai);
        txt_orderno = (TextView) findViewById(R.id.xieche_dingdanid);
        txt_taskid = (TextView) findViewById(R.id.xieche_yundanid);

        titlebar = (TitleBar) findViewById(R.id.titlebar);
        // The title bar back button saves the draft before finishing, the same as the hardware
        // back key in onKeyDown.
        titlebar.setBackClick(new TitleBar.BackClick() {
            @Override
            public void onBackClick() {
                LogUtils.d("回退");
                saveData();
                finish();
            }
        });
        // Tare watcher. onTextChanged normalises the text and afterTextChanged applies the 100000
        // limit and recomputes net weight.
        edt_pizhong.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Keeps at most two digits after the point. For "12.345" the point is at index 2,
                // so 6 - 1 - 2 = 3 > 2, and the text is cut to indexOf(".") + 3 = 5 characters,
                // "12.34", with the cursor at the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        edt_pizhong.setText(s);
                        edt_pizhong.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0.", and the cursor is placed after it.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    edt_pizhong.setText(s);
                    edt_pizhong.setSelection(2);
                }

                // A leading zero may be followed only by a point. "05" is cut back to "0", while
                // "0.5" is kept.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        edt_pizhong.setText(s.subSequence(0, 1));
                        edt_pizhong.setSelection(1);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // A tare above 100000 is rejected with a toast and the field is cleared. That
                // setText("") runs the watcher again with empty text, and that pass reaches
                // setJingzhong.
                if (!s.toString().equals("") && Double.parseDouble(s.toString()) > 100000) {
                    ToastUtils.showS(getApplicationContext(), "皮重不能大于100吨");
                    edt_pizhong.setText("");
                } else {
                    setJingzhong();
                }

            }
        });
        // Gross watcher, with the same normalising rules as tare. Unlike tare, its
        // afterTextChanged recomputes net weight even after clearing a value above 100000.
        edt_maozhong.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        edt_maozhong.setText(s);
                        edt_maozhong.setSelection(s.length());
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    edt_maozhong.setText(s);
                    edt_maozhong.setSelection(2);
                }

                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        edt_maozhong.setText(s.subSequence(0, 1));
                        edt_maozhong.setSelection(1);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    if (Double.parseDouble(s.toString()) > 100000) {
                        ToastUtils.showS(getApplicationContext(), "毛重不能大于100吨");
                        edt_maozhong.setText("");
                    }
                }
                setJingzhong();
            }
        });

        // Net weight watcher. Net weight can be typed by hand as well as computed, so it gets the
        // same two-decimal, leading-point and leading-zero rules.
        txt_jingzhong.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        txt_jingzhong.setText(s);
                        txt_jingzhong.setSelection(s.length());
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    txt_jingzhong.setText(s);
                    txt_jingzhong.setSelection(2);
                }

                // Net weight is one of checkInput's conditions, so each accepted edit re-evaluates
                // the submit button. An edit cut back from a leading zero skips it here, and the
                // setText re-entry runs it instead.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    txt_jingzhong.setText(s.subSequence(0, 1));
                    txt_jingzhong.setSelection(1);
                } else {
                    checkInput();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A net weight above 100000 is cleared with a toast, and the clearing pass leaves
                // submit disabled through checkInput.
                if (!s.toString().equals("")) {
                    if (Double.parseDouble(s.toString()) > 100000) {
                        ToastUtils.showS(getApplicationContext(), "净重不能大于100吨");
                        txt_jingzhong.setText("");
                    }
                }
            }
        });


    }

    private void initUri() {
        //拍照图片的存放路径
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xieche.jpg");
        // The photo file is created up front when missing, so the camera and the gallery copy
        // always have a target. A creation failure is only logged, and the URI is still built.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        imageuri = Uri.parse("file://" + file.getAbsolutePath());
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.w("onResume");
    }

    /**
     * Click handler that switches on the view id. Each date field opens the same dialog, and the
     * callback reads the id again to know which field to set.
     */
    public void onClick(final View v) {
        switch (v.getId()) {
            // Reset clears all fields and deletes the stored draft row.
            case R.id.xieche_reset://重置
                clean();
                break;
            case R.id.xieche_changebangding://更换绑定

                Intent intent = new Intent(this, BindingActivity.class);
                startActivity(intent);
                break;
            case R.id.xieche_submit://提交

                // Submit stops at once without a network connection. Otherwise checkData validates
                // the weights, and doUnLoad then checks times and the image before posting.
                if (DeviceUtils.isNetworkUnavailable(this)) {
                    ToastUtils.showL(MyApplication.context, R.string.net_error);
                    break;
                }
                if (checkData()) {
                    doUnLoad();
                }


                break;
            // The draft is saved before the picker opens, so the typed entries are already stored
            // in the local table when the result comes back.
            case R.id.tv_x_unloadeVidence://拍照
                saveData();
                DeviceUtils.getImage(this, imageuri);
                break;
            case R.id.tv_x_arriveDateTime:
            case R.id.tv_x_unloadEndDateTime:
            case R.id.tv_unloadStartTime:
            case R.id.tv_unloadLeaveTime:

                DialogUtils.showDateAndTimeDialog(this, new DateAndTime.OnTimeGetter() {

                    @Override
                    public void getDateTime(String dateTimeStr) {
                        // A picked time is applied only if it passes every ordering check for its
                        // field; each failed check shows a toast and breaks out of the inner
                        // switch, leaving the field unchanged. All comparisons are strict, so a
                        // time equal to the earlier one is rejected.
                        switch (v.getId()) {
                            case R.id.tv_x_arriveDateTime:
                                txt_gettime.setText(dateTimeStr);
                                checkInput();
                                break;
                            case R.id.tv_x_unloadEndDateTime:

                                // Unload end must be later than both arrival and unload start.
                                // Only arrival and end feed checkInput, so the button is
                                // re-evaluated for those two fields alone.
                                if(DateUtils.date2mill(dateTimeStr)<=DateUtils.date2mill(txt_gettime.getText().toString())){
                                    ToastUtils.showS(XiecheActivity.this, "卸车结束时间应晚于到站时间");
                                    break;
                                }

                                if(DateUtils.date2mill(dateTimeStr)<=DateUtils.date2mill(tv_unloadStartTime.getText().toString())){
                                    ToastUtils.showS(XiecheActivity.this, "卸车结束时间应晚于卸车开始时间");
                                    break;
                                }

                                txt_endtime.setText(dateTimeStr);
                                checkInput();
                                break;
                            case R.id.tv_unloadStartTime:

                                // Unload start must be later than arrival only. It is not checked
                                // against an end time already set.
                                if(DateUtils.date2mill(dateTimeStr)<=DateUtils.date2mill(txt_gettime.getText().toString())){
                                    ToastUtils.showS(XiecheActivity.this, "卸车开始时间应晚于到站时间");
                                    break;
                                }
                                tv_unloadStartTime.setText(dateTimeStr);

                                break;
                            case R.id.tv_unloadLeaveTime:

                                // Leave time must be later than arrival, unload start and unload
                                // end, checked in that order, and the first failure decides the
                                // toast.
                                if(DateUtils.date2mill(dateTimeStr)<=DateUtils.date2mill(txt_gettime.getText().toString())){
                                    ToastUtils.showS(XiecheActivity.this, "离站时间应晚于到站时间");
                                    break;
                                }
                                if(DateUtils.date2mill(dateTimeStr)<=DateUtils.date2mill(tv_unloadStartTime.getText().toString())){
                                    ToastUtils.showS(XiecheActivity.this, "离站时间应晚于卸车开始时间");
                                    break;
                                }
                                if(DateUtils.date2mill(dateTimeStr)<=DateUtils.date2mill(txt_endtime.getText().toString())){
                                    ToastUtils.showS(XiecheActivity.this, "离站时间应晚于卸车结束时间");
                                    break;
                                }
                                tv_unloadLeaveTime.setText(dateTimeStr);

                                break;
                        }

                    }
                });

                break;

            default:
                break;
        }

    }

    /**
     * 校验毛重、皮重、净重的输入
     *
     * @return boolean
     */
    private boolean checkData() {
        // Validates weights only. A positive net weight passes on its own. Otherwise gross and
        // tare must both be present with gross greater than tare: net "0" with gross 20 and tare
        // 25 fails with the gross-must-exceed-tare toast. An empty net weight always fails.
        boolean result = true;
        String jingstr = txt_jingzhong.getText().toString();
        String maostr = edt_maozhong.getText().toString();
        String pistr = edt_pizhong.getText().toString();
        if (StringUtils.isNotEmpty(jingstr)) {
            if (Double.parseDouble(jingstr) > 0) {
            } else {
                if (StringUtils.isNotEmpty(maostr) && StringUtils.isNotEmpty(pistr)) {
                    double mao = Double.parseDouble(maostr);
                    double pi = Double.parseDouble(pistr);
                    if (mao > pi) {
                    } else {
                        ToastUtils.showS(this, "毛重必须大于皮重");
                        result = false;
                    }
                } else {
                    ToastUtils.showS(this, "毛重和皮重不能为空");
                    result = false;
                }

            }
        } else {
            ToastUtils.showS(this, "装车净重不能为空");
            result = false;
        }
        return result;
    }

    /**
     * Returns true only when both arrival and unload end are present and in order, and every
     * failure shows a long toast and returns false. The displayed texts must match "yyyy-MM-dd
     * HH:mm" to be parsed here.
     */
    private boolean checkTime() {
        boolean result = false;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String arriveDateTime = ToolUtils.trim(txt_gettime);
        String unloadEndDateTime = ToolUtils.trim(txt_endtime);

        if (StringUtils.isEmpty(arriveDateTime)) {
            ToastUtils.showL(MyApplication.context, "到站时间不能为空");
        } else if (StringUtils.isEmpty(unloadEndDateTime)) {
            ToastUtils.showL(MyApplication.context, "卸车完成时间不能为空");
        } else {
            Date arriveDate = null;
            Date unloadEndDate = null;
            Date loadEndDate = null;
            DateFormat loadEndFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            LogUtils.d("装车时间" + task.getPlanLoadDate() + task.getPlanLoadTime());
            LogUtils.d("到厂时间" + arriveDateTime);
            LogUtils.d("卸车时间" + unloadEndDateTime);
            try {
                arriveDate = df.parse(arriveDateTime);
                unloadEndDate = df.parse(unloadEndDateTime);
                // The load end date and time are stored as separate parts. Joined, they must read
                // as "yyyyMMddHHmmss". Before the detail reply, or without one, loadEndDate stays null.
                loadEndDate = loadInfo == null ? null : loadEndFormat.parse(loadInfo.getLoadEndDate() + loadInfo.getLoadEndTime());
            } catch (ParseException e) {
                LogUtils.d("时间解析错误" + e);
            }

            // before() is strict, so equal times pass. Unload end must not precede arrival, and
            // arrival must not precede the load end time from loadInfo; without a readable load
            // end time that second check is skipped.
            if (unloadEndDate.before(arriveDate)) {
                ToastUtils.showL(MyApplication.context, "卸车完成时间应晚于到站时间");
            } else if (loadEndDate != null && arriveDate.before(loadEndDate)) {
                ToastUtils.showL(MyApplication.context, "到站时间应晚于装车完成时间");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Net weight is gross minus tare, formatted with two fixed decimals, and nothing happens
     * unless both fields hold text. A zero or negative difference writes "0".
     */
    private void setJingzhong() {
        String strmao = ToolUtils.trim(edt_maozhong);
        String strpi = ToolUtils.trim(edt_pizhong);
        if (strmao.equals("") || strpi.equals("")) {
        } else {
            double weimao = StringUtils.toDouble(strmao);
            double weipi = StringUtils.toDouble(strpi);

            // For gross 30 and tare 12.5 the difference 17.5 is formatted as "17.50". For gross 12
            // and tare 12 the difference is 0, so "0" is written.
            if ((weimao - weipi) > 0) {
                BigDecimal bigmao = new BigDecimal(weimao);
                BigDecimal bigpi = new BigDecimal(weipi);
                DecimalFormat df = new DecimalFormat("0.00");
                txt_jingzhong.setText(df.format(bigmao.subtract(bigpi).doubleValue()));
            } else {
                txt_jingzhong.setText("0");
            }
        }

    }

    /**
     * Clears every time and weight field; each weight setText("") fires its watcher with empty
     * text. The uploaded image id and its preview are not touched.
     */
    private void clean() {
        LogUtils.w("clean");
        txt_gettime.setText("");
        txt_endtime.setText("");

        tv_unloadStartTime.setText("");
        tv_unloadLeaveTime.setText("");


        edt_maozhong.setText("");
        edt_pizhong.setText("");
        txt_jingzhong.setText("");

        // Deletes the stored draft row, if one was loaded or saved, so the next opening of this
        // task starts empty.
        try {
            if (info != null) {
                getDb().delete(info);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }


    }

    /**
     * Requests the task detail and keeps only its load info. A loading dialog is shown first and
     * closed on either reply.
     */
    private void getTaskDetail(String taskId) {
        showLoadingDialog();
        BaseParam gpsInParam = new BaseParam();
        gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
        Map<String, Object> taskMap = new HashMap<String, Object>();
        taskMap.put("taskId", taskId);
        gpsInParam.getMapParams().put("taskInfo", taskMap);

        // Request shape: one map holding deviceFlow and taskInfo {taskId} is appended to the list
        // params, and that list is sent under the key "arguments".
        gpsInParam.getListParams().add(gpsInParam.getMapParams());
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("arguments", gpsInParam.getListParams());
        OkHttpUtils.post(ConnactionConfig.GET_TASK_DETAIL, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
            @Override
            public void onResponse(BaseResult baseResult) {
                closeLoadDialog();
                List<Map<String, Object>> resultMapList = baseResult.getResults();
                // Only the first result is read. With no results loadInfo keeps its previous
                // value, which is null on a fresh screen.
                if (resultMapList != null && resultMapList.size() > 0) {
                    Map<String, Object> resultMap = resultMapList.get(0);
                    Map stationInfo = (Map) resultMap.get("stationInfo");

                    Map sourceInfo = (Map) resultMap.get("sourceInfo");

                    Map taskInfo = (Map) resultMap.get("taskInfo");

                    Map orderInfo = (Map) resultMap.get("orderInfo");


                    // The loadInfo map from the reply is converted into YsTransportLoadInfo, whose
                    // load end date and time checkTime joins and parses.
                    Map<String, Object> loadInfoMap = (Map) resultMap.get("loadInfo");
                    loadInfo = BeanMapConverts.convert(loadInfoMap, YsTransportLoadInfo.class);
                }
            }

            @Override
            public void onFailure(IOException e) {
                closeLoadDialog();
                super.onFailure(e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.w("onActivityResult");
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // For the camera, the photo was written through imageuri into the shared file, so
                // it can be uploaded straight away.
                case 2://拍照
                    if (imageuri != null) {
                        updatePhoto();
                    }
                    break;
                case 1://相册
                    //获取uri的地址
                    Uri originalUri = data.getData();
                    if (originalUri != null) {
                        try {
                            // For the gallery, the image's file path is read from the MediaStore
                            // DATA column of the returned URI.
                            String[] proj = {MediaStore.Images.Media.DATA};
                            //查询
                            Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                            //获取系统提供的暂存图库的列索引
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            // A failed lookup or copy uploads nothing and shows the upload failure.
                            cursor.moveToFirst();
                            String uploadPhotoPath = cursor.getString(column_index);
                            File tempFile = new File(uploadPhotoPath);
                            // The picked image is copied into the shared photo file, so upload
                            // follows the same path as a camera photo.
                            DeviceUtils.copyFile(tempFile, file);
                            if (imageuri != null) {
                                updatePhoto();
                            }
                        } catch (Exception e) {
                            ToastUtils.showL(MyApplication.context, "上传图片失败");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uploads the shared photo file and, on success, stores the returned path as imgId. Without a
     * network connection only a toast is shown and nothing is sent.
     */
    private void updatePhoto() {
        LogUtils.w("updatePhoto");
        if (DeviceUtils.isNetworkUnavailable(this)) {
            ToastUtils.showL(MyApplication.context, R.string.net_error);
        } else {
            showLoadingDialogNSecLong(10);
            // The image at imageuri is compressed before its file is attached to the request.
            DeviceUtils.conpressImage(this, imageuri);
            // The multipart form field "imageFile" carries the file under its own name with type
            // image/jpg, sent through the HTTPS client.
            MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
            multipartBuilder.addFormDataPart("imageFile", file.getName(), RequestBody
                    .create(MediaType.parse("image/jpg"), file));
            Request request = new Request.Builder()
                    .url(ConnactionConfig.UPLOAD_IMG)
                    .post(multipartBuilder.build())
                    .build();
            Call newCall = OkHttpUtils.getHttpsClient().newCall(request);
            newCall.enqueue(new GGCallback<BaseResultForImage>(new GsonParserForImage<BaseResultForImage>(BaseResultForImage.class)) {

                @Override
                public void onResponse(BaseResultForImage baseResult) {
                    LogUtils.d("上传成功的样子" + baseResult.toString());
                    closeLoadDialog();
                    Map<String, Object> data = baseResult.getData();
                    // Only a "SUCCESS" code with a non-null "path" updates imgId, loads the
                    // preview from IMG_BASE_PATH plus that path and re-runs checkInput. Any other
                    // code shows the server's message.
                    if (baseResult.getCode().equals("SUCCESS")) {
                        imgId = (String) data.get("path");
                        LogUtils.w(imgId);
                        if (imgId != null) {
                            LogUtils.d("图片路径" + ConnactionConfig.IMG_BASE_PATH + imgId);
                            OkHttpUtils.loadImg(ConnactionConfig.IMG_BASE_PATH + imgId, img_bangdan);
                            checkInput();
                        }
                    } else {
                        ToastUtils.showS(XiecheActivity.this, baseResult.getMessage());
                    }
                }

                @Override
                public void onFailure(IOException e) {
                    closeLoadDialog();
                    LogUtils.w(e);
                    ToastUtils.showL(MyApplication.context, "上传图片失败");
                }
            });
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves the draft and finishes, like the title bar back button, and the
        // event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.d("回退");
            saveData();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Writes the current form into the draft row for this task, creating the row if needed, and
     * saves or updates it in the local database. A database error is only logged.
     */
    private void saveData() {
        LogUtils.w("saveData info=" + info);

        if (info == null) {                //如果是空在建立一个
            info = new YsTransportUnloadInfo();
        }
        info.setTaskId(task.getTaskId());
        info.setUnloadWeightMao(ToolUtils.trim(edt_maozhong));
        info.setUnloadWeightPi(ToolUtils.trim(edt_pizhong));
        info.setUnloadWeight(ToolUtils.trim(txt_jingzhong));

        String arriveDateTime = ToolUtils.trim(txt_gettime);
        // Times shorter than 11 characters are not stored, so a blank field keeps the draft's
        // earlier value. Otherwise the first 11 characters, the 10-character date plus the
        // following space, become the date part and the rest becomes the time part.
        if (arriveDateTime.length() > 10) {
            info.setArriveDate(arriveDateTime.substring(0, 11));
            info.setArriveTime(arriveDateTime.substring(11, arriveDateTime.length()));
        }

        String unloadEndDateTime = ToolUtils.trim(txt_endtime);
        if (unloadEndDateTime.length() > 10) {
            info.setUnloadEndDate(unloadEndDateTime.substring(0, 11));
            info.setUnloadEndTime(unloadEndDateTime.substring(11, unloadEndDateTime.length()));
        }

        // The image id is stored even when null, and setData restores it on the next opening.
        info.setImageUrl(imgId);

        try {
            getDb().saveOrUpdate(info);
        } catch (DbException e) {
            LogUtils.w("saveData e=" + e);
        }
        LogUtils.w("saveData end");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Activity-level TextWatcher callback that recomputes net weight from gross and tare on each
     * change.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setJingzhong();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Confirmation dialog asking the user to check the truck head and plate numbers. Confirm
     * dismisses it and calls doUnLoad, and cancel only dismisses it.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请核对车头车拍信息是否正确，如无误请确认提交");
        builder.setTitle("提交确认");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                doUnLoad();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Final checks in order: times through checkTime, then an uploaded image, then a net weight.
     * Only when all three pass is the unload record built from the current fields and posted.
     */
    protected void doUnLoad() {
        LogUtils.w("doUnLoad");
        if (checkTime()) {
            if (StringUtils.isEmpty(imgId)) {
                ToastUtils.showL(MyApplication.context, "请上传卸车磅单！");
            } else if (StringUtils.isEmpty(ToolUtils.trim(txt_jingzhong))) {
                ToastUtils.showL(MyApplication.context, "请输入净重！");
            } else {

                showLoadingDialogNSecLong(10);
                BaseParam gpsInParam = new BaseParam();
                gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());

                //组织卸车消息
                YsTransportUnloadInfo unLoadInfo = new YsTransportUnloadInfo();
                // A new record is built here rather than reusing the draft row, so the posted data
                // always comes from what the screen shows.
                unLoadInfo.setTaskId(task.getTaskId());

                String unloadEndDateTime = ToolUtils.trim(txt_endtime);//卸车完成时间
                String arriveDateTime = ToolUtils.trim(txt_gettime); //到站时间

                String unloadStartTime = ToolUtils.trim(tv_unloadStartTime); //卸车开始时间
                String unloadLeaveTime = ToolUtils.trim(tv_unloadLeaveTime); //离厂时间

                String unloadWeightMao = ToolUtils.trim(edt_maozhong);
                String unloadWeightPi = ToolUtils.trim(edt_pizhong);
                String unloadWeight = ToolUtils.trim(txt_jingzhong);
                //卸车信息
                unLoadInfo.setUnloadWeightMao(unloadWeightMao);
                unLoadInfo.setUnloadWeightPi(unloadWeightPi);
                unLoadInfo.setUnloadWeight(unloadWeight);
                // All four date and time pairs are split with StringUtils.getDatePart and
                // getTimePart. Unload start and leave time can be blank, since only the picker
                // checks restrict them.
                unLoadInfo.setArriveDate(StringUtils.getDatePart(arriveDateTime));
                unLoadInfo.setArriveTime(StringUtils.getTimePart(arriveDateTime));
                unLoadInfo.setUnloadEndDate(StringUtils.getDatePart(unloadEndDateTime));
                unLoadInfo.setUnloadEndTime(StringUtils.getTimePart(unloadEndDateTime));
                unLoadInfo.setUnloadBeginDate(StringUtils.getDatePart(unloadStartTime));
                unLoadInfo.setUnloadBeginTime(StringUtils.getTimePart(unloadStartTime));
                unLoadInfo.setLeaveDate(StringUtils.getDatePart(unloadLeaveTime));
                unLoadInfo.setLeaveTime(StringUtils.getTimePart(unloadLeaveTime));

                unLoadInfo.setUnloadEvidence(imgId);

                //红包信息
                String customerId = PreferenceUtils.getPrefString(MyApplication.context, "customerId", "");

                // The reward part sends the customerId stored in preferences, or an empty string
                // when none is stored, together with the task's order number.
                Map<String, Object> driverMoneyJrnMap = new HashMap<String, Object>();
                driverMoneyJrnMap.put("customerId", customerId);
                driverMoneyJrnMap.put("ordNo", task.getOrderNo());

                gpsInParam.getMapParams().put("driverMoneyJrn", driverMoneyJrnMap);
                // The unload record is flattened into a map with BeanMapConverts and sent beside
                // deviceFlow and driverMoneyJrn inside the same "arguments" list as getTaskDetail.
                gpsInParam.getMapParams().put("unloadInfo", BeanMapConverts.transBean2Map(unLoadInfo, false));
                gpsInParam.getListParams().add(gpsInParam.getMapParams());
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("arguments", gpsInParam.getListParams());
                OkHttpUtils.post(ConnactionConfig.SEND_UNLOAD_ALL, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
                    @Override
                    public void onFailure(IOException e) {
                        closeLoadDialog();
                        ToastUtils.showL(MyApplication.context, "提交失败");
                    }

                    @Override
                    public void onResponse(BaseResult baseResult) {
                        closeLoadDialog();
                        // Only a state equal to Common.SUCCESS_CODE counts as success. Any other
                        // state shows the server's state description and keeps the screen open.
                        if (baseResult.getState().equals(Common.SUCCESS_CODE)) {
                            List<Map<String, Object>> resultMapList = baseResult.getResults();
                            if (resultMapList != null && resultMapList.size() > 0) {
                                Map<String, Object> resultMap = resultMapList.get(0);
                                // The reward amount is read from driverMoneyJrn in the first
                                // result. An amount above zero opens LuckyCloseDialogActivity with
                                // the amount as a string extra.
                                Object redinfo = resultMap.get("driverMoneyJrn");
                                String redAmt = MapUtils.getString(redinfo,"redAmt");


                                double redmoney = StringUtils.toDouble(redAmt);

                                if(redmoney>0){
                                    Intent intent = new Intent();
                                    intent.setClass(XiecheActivity.this, LuckyCloseDialogActivity.class);
                                    intent.putExtra("redAmt",redAmt);
                                    XiecheActivity.this.startActivity(intent);
                                }
                            }

                            // After success the screen always finishes, and clean deletes the
                            // local draft so the task is not restored again.
                            XiecheActivity.this.finish();
                            clean();
                        } else {
                            ToastUtils.showL(MyApplication.context, baseResult.getStateDescribe());
                        }
                    }
                });
            }
        }
    }
}
