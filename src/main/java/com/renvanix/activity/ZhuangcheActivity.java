/*
 * Drives a loading form in one of two modes taken from the "mode" intent extra: mode 1 works on a
 * CurrentTransportTask, mode 2 on a CurrentTihuo. In mode 1, a draft YsTransportLoadInfo row keyed
 * by task id is read from the xUtils database when the screen opens, and saveData writes the form
 * back to it on back navigation and before the image picker opens. Text watchers normalize the
 * three weight fields and set txt_jingzhong to edt_maozhong minus edt_pizhong, and checkInput
 * enables submit only once net weight, end time and an uploaded image id are present. A picked or
 * captured photo ends up in one fixed file; updatePhoto uploads it and keeps the returned path in
 * imgId. Submit then posts doLoad (mode 1) or tihuoLoad (mode 2) with that id.
 */
package com.renvanix.activity;

import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.utils.MapUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToolUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.base.BaseResultForImage;
import com.renvanix.callback.GGCallback;
import com.renvanix.dialog.DateAndTime;
import com.renvanix.entity.CurrentTihuo;
import com.renvanix.entity.CurrentTransportTask;
import com.renvanix.entity.TihuoDoloadData;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.param.GsonParserForImage;
import com.renvanix.param.YsTransportLoadInfo;
import com.renvanix.utils.BeanMapConverts;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.DateUtils;
import com.renvanix.utils.DeviceUtils;
import com.renvanix.utils.DialogUtils;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.PreferenceUtils;
import com.renvanix.utils.ToastUtils;
import com.renvanix.utils.Utils;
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

/**
 * 装车activity
 */
public class ZhuangcheActivity extends BaseActivity {
    /**
     * Enabled or disabled by checkInput alone; onClick still runs checkData and checkTime before
     * anything is posted.
     */
    private Button zhuangche_submit;
    private TextView txt_chetou, txt_chepai, txt_orderno, txt_taskid, txt_qiyuan, txt_tihuodan;
    private TextView tv_loadStartTime, tv_loadLeaveTime;
    private RelativeLayout layout_loadStartTime, layout_loadLeaveTime;
    private TextView underLine_loadStartTime, underLine_loadLeaveTime;

    private EditText txt_jingzhong, edt_pizhong, edt_maozhong;
    /**
     * Fixed file zhuangche.jpg at the external storage root. Both image-pick paths leave the
     * chosen image here, and updatePhoto uploads this file.
     */
    private File file;
    private Uri imageuri;
    private ImageView img_qiyuan, img_tihuonum, img_bangdan;
    /**
     * Server path of the uploaded image, restored from the draft's imageUrl or set by updatePhoto.
     * Empty or null means no image yet, which keeps submit disabled and makes doLoad and tihuoLoad
     * stop with a toast.
     */
    private String imgId;
    private TextView txt_gettime, txt_endtime;

    /**
     * Set only in mode 1; in mode 2 it stays null, so any path reading task, such as setInfo,
     * saveData or doLoad, must stay behind a mode == 1 check.
     */
    private CurrentTransportTask task;
    /**
     * Set only in mode 2 and read only in the mode 2 branches of setData and tihuoLoad.
     */
    private CurrentTihuo tihuo;
    /**
     * Draft row for the current task. It is null until setInfo finds a row or saveData creates
     * one, and it is what clean deletes.
     */
    private YsTransportLoadInfo info;
    /**
     * Any value other than 1 or 2 leaves both task and tihuo null, hides the start and leave time
     * rows, and leaves setData and submit doing nothing mode-specific.
     */
    private int mode = 1; //页面模式，默认为1运输任务，2为提货
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.w("onCreat=");
        setContentView(R.layout.activity_zhuangche);
        // Must be read before initView, which picks the visibility of the time rows from mode.
        mode = getIntent().getIntExtra("mode", 1);
        if (mode == 1) {
            task = (CurrentTransportTask) getIntent().getSerializableExtra("task");
        } else if (mode == 2) {
            tihuo = (CurrentTihuo) getIntent().getSerializableExtra("tihuo");
        }
        // initView binds views and installs watchers before setData writes into them, so the
        // watchers already react to the restored values.
        initView();
        // Creates the target file before any image request can be made from onClick.
        initUri();
        setData();
    }

    /**
     * Lifecycle hooks here only log; no state is saved on stop or pause, only through saveData.
     */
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
     * Fills the form from the draft and task in mode 1, or from tihuo in mode 2, then re-evaluates
     * the submit button.
     */
    private void setData() {
        LogUtils.w("setDat");
        if (mode == 1) {
            setInfo();
            if (info != null) {
                // A missing date or time gives a string such as "null null", which the setText
                // helper turns into an empty field.
                setText(txt_gettime, info.getArriveDate() + " " + info.getArriveTime());
                setText(txt_endtime, info.getLoadEndDate() + " " + info.getLoadEndTime());
                // These two calls already trigger the weight watchers. After the second one, both
                // fields are filled, so setJingzhong writes a two-decimal net weight that the
                // lines below then overwrite.
                setText(edt_maozhong, info.getLoadWeightMao());
                setText(edt_pizhong, info.getLoadWeightPi());
                if (StringUtils.isEmpty(info.getLoadWeight())) {
                    if (StringUtils.isNotEmpty(info.getLoadWeightMao()) && StringUtils.isNotEmpty(info.getLoadWeightPi())) {
                        // Used when the draft has no net weight but both other weights exist:
                        // integer subtraction of the StringUtils.toInt values, clamped at 0. For
                        // example, 35 and 15 show "20", and 15 and 35 show "0".
                        int jingzhong = StringUtils.toInt(info.getLoadWeightMao()) - StringUtils.toInt(info.getLoadWeightPi());
                        setText(txt_jingzhong, jingzhong < 0 ? "0" : (jingzhong + ""));
                    }
                } else {
                    setText(txt_jingzhong, info.getLoadWeight());
                }
                // A stored image path counts as already uploaded: it restores imgId and reloads
                // the preview, so submit can enable without a new upload.
                if (StringUtils.isNotEmpty(info.getImageUrl())) {
                    imgId = info.getImageUrl();
                    OkHttpUtils.loadImg(ConnactionConfig.IMG_BASE_PATH
                            + imgId, img_bangdan);
                }
            }
            // The mode 1 header is always taken from task, whether or not a draft exists.
            txt_taskid.setText(task.getOrderNo());
            txt_orderno.setText(task.getSourceOrdId());
            txt_chetou.setText(task.getTruckTouNo());
            txt_chepai.setText(task.getTruckPaiNo());
        } else if (mode == 2) {
            // Mode 2 reuses the same layout, swapping the icons and label texts and filling the
            // same four header views from tihuo.
            img_qiyuan.setImageResource(R.drawable.zhuangche_img_qiyuan);
            img_tihuonum.setImageResource(R.drawable.zhuangche_orderid);
            txt_qiyuan.setText("气源地：");
            txt_tihuodan.setText("提货单号：");
            setText(txt_orderno, tihuo.getSourceName());
            txt_orderno.setTextColor(getResources().getColor(R.color.light_black));
            setText(txt_taskid, tihuo.getLadingNo());
            txt_chetou.setText(tihuo.getTractorPlate());
            txt_chepai.setText(tihuo.getSemitrailerPlate());
        }
        // Needed here because imgId may have been set from the draft after the net-weight
        // watcher's own checkInput call had already run.
        checkInput();
    }

    /**
     * Shows null, or any string beginning with "null", as empty. This covers values that were
     * built by concatenating missing parts.
     */
    private void setText(TextView view, String str) {
        if (str != null && !str.startsWith("null"))
            view.setText(str);
        else
            view.setText("");
    }

    /**
     * Loads the first YsTransportLoadInfo row whose taskId equals the task's id. A DbException is
     * logged and leaves info null, which setData treats as "no draft".
     */
    private void setInfo() {
        try {
            Selector selector = Selector.from(YsTransportLoadInfo.class).where("taskId", "=", task.getTaskId());
            info = getDb().findFirst(selector);
        } catch (DbException e) {
            e.printStackTrace();
            info = null;
        }
    }

    /**
     * Binds every view and installs the three weight watchers. The start and leave time rows, with
     * their underlines, are shown only in mode 1.
     */
    private void initView() {
        LogUtils.w("initView");
        zhuangche_submit = (Button) findViewById(R.id.zhuangche_submit);
        txt_gettime = (TextView) findViewById(R.id.tv_z_arriveDateTime);
        txt_endtime = (TextView) findViewById(R.id.tv_z_loadEndDateTime);
        tv_loadStartTime = (TextView) findViewById(R.id.tv_loadStartTime);
        layout_loadStartTime = (RelativeLayout) findViewById(R.id.layout_loadStartTime);
        underLine_loadStartTime = (TextView) findViewById(R.id.underLine_loadStartTime);
        tv_loadLeaveTime = (TextView) findViewById(R.id.tv_loadLeaveTime);
        layout_loadLeaveTime = (RelativeLayout) findViewById(R.id.layout_loadLeaveTime);
        underLine_loadLeaveTime = (TextView) findViewById(R.id.underLine_loadLeaveTime);
        //设置可视化
        if (mode == 1) {
            //运输任务模式时，显示装车开始，离厂时间
            layout_loadStartTime.setVisibility(View.VISIBLE);
            underLine_loadStartTime.setVisibility(View.VISIBLE);
            layout_loadLeaveTime.setVisibility(View.VISIBLE);
            underLine_loadLeaveTime.setVisibility(View.VISIBLE);
        } else {
            layout_loadStartTime.setVisibility(View.GONE);
            underLine_loadStartTime.setVisibility(View.GONE);
            layout_loadLeaveTime.setVisibility(View.GONE);
            underLine_loadLeaveTime.setVisibility(View.GONE);
        }
        edt_maozhong = (EditText) findViewById(R.id.tv_z_loadWeightMao);
        edt_pizhong = (EditText) findViewById(R.id.tv_z_loadWeightPi);
        txt_jingzhong = (EditText) findViewById(R.id.tv_z_loadWeightJing);
        img_bangdan = (ImageView) findViewById(R.id.tv_z_loadEvidence);
        txt_chetou = (TextView) findViewById(R.id.zhuangche_chetou);
        txt_chepai = (TextView) findViewById(R.id.zhuangche_chepai);
        txt_orderno = (TextView) findViewById(R.id.zhuangche_dingdanid);
        txt_taskid = (TextView) findViewById(R.id.zhuangche_yundanid);
        img_qiyuan = (ImageView) findViewById(R.id.zhuangche_img_num);
        img_tihuonum = (ImageView) findViewById(R.id.zhuangche_img_danhao);
        txt_qiyuan = (TextView) findViewById(R.id.zhuangche_txt_qiyuandi);
        txt_tihuodan = (TextView) findViewById(R.id.zhuangche_txt_tihuonum);

        // titlebar is not declared in this class, so it comes from BaseActivity. Its back action
        // saves the draft before finishing, the same as the hardware back key in onKeyDown.
        titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.setBackClick(new TitleBar.BackClick() {
            @Override
            public void onBackClick() {
                LogUtils.d("回退");
                saveData();
                finish();
            }
        });

        // Each setText inside onTextChanged re-enters this watcher, so the re-entered pass sees
        // the already corrected text and returns without further change.
        edt_pizhong.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Keeps at most two digits after the point by truncating. For "12.345", length 6
                // minus 1 minus index 2 gives 3, which exceeds 2, so the text is cut at index 5 to
                // "12.34".
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        edt_pizhong.setText(s);
                        edt_pizhong.setSelection(s.length());
                    }
                }
                // substring(0) is the whole trimmed text, so only a field holding exactly "."
                // matches. It becomes "0." with the cursor after the point.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    edt_pizhong.setText(s);
                    edt_pizhong.setSelection(2);
                }

                // A leading zero may only be followed by a point. For example, "07" is cut back to
                // "0", so digits typed after a lone zero are dropped.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        edt_pizhong.setText(s.subSequence(0, 1));
                        edt_pizhong.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Values above 100000 are rejected and the field is cleared. Any other value,
                // including an empty field, recomputes the net weight.
                if (!s.toString().equals("")) {
                    if (Double.parseDouble(s.toString()) > 100000) {
                        ToastUtils.showS(getApplicationContext(), "皮重不能大于100吨");
                        edt_pizhong.setText("");
                    } else {
                        setJingzhong();
                    }
                } else {
                    setJingzhong();
                }
            }

        });

        // Applies the same decimal, lone-point and leading-zero rules as the edt_pizhong watcher,
        // with the same 100000 limit.
        edt_maozhong.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        edt_maozhong.setText(s);
                        edt_maozhong.setSelection(s.length());
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    edt_maozhong.setText(s);
                    edt_maozhong.setSelection(2);
                }

                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        edt_maozhong.setText(s.subSequence(0, 1));
                        edt_maozhong.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    if (Double.parseDouble(s.toString()) > 100000) {
                        ToastUtils.showS(getApplicationContext(), "毛重不能大于100吨");
                        edt_maozhong.setText("");
                    } else {
                        setJingzhong();
                    }
                } else {
                    setJingzhong();
                }
            }

        });
        // Uses the same normalization as the other two fields, but it never recomputes anything.
        // Instead, any text that passes the leading-zero rule calls checkInput, so submit tracks
        // this field directly.
        txt_jingzhong.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        txt_jingzhong.setText(s);
                        txt_jingzhong.setSelection(s.length());
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    txt_jingzhong.setText(s);
                    txt_jingzhong.setSelection(2);
                }

                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    txt_jingzhong.setText(s.subSequence(0, 1));
                    txt_jingzhong.setSelection(1);
                } else {
                    checkInput();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only enforces the 100000 limit. Clearing the field re-enters onTextChanged,
                // whose checkInput then disables submit.
                if (!s.toString().equals("")) {
                    if (Double.parseDouble(s.toString()) > 100000) {
                        ToastUtils.showS(getApplicationContext(), "净重不能大于100吨");
                        txt_jingzhong.setText("");
                    }
                }
            }
        });
    }

    /**
     * Ensures the shared image file exists before any image is written into it. An IOException
     * from createNewFile is only logged.
     */
    private void initUri() {
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zhuangche.jpg");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtils.d("图片路径：" + file.getAbsolutePath());
        imageuri = Uri.parse("file://" + file.getAbsolutePath());
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.w("onResume");
    }

    /**
     * Arrival time and weights other than txt_jingzhong are not required here; they are checked
     * only by checkTime and checkData at submit time.
     */
    private void checkInput() {
        if (ToolUtils.isNotEmpty(txt_jingzhong) && ToolUtils.isNotEmpty(txt_endtime) && StringUtils.isNotEmpty(imgId)) {
            zhuangche_submit.setEnabled(true);
        } else {
            zhuangche_submit.setEnabled(false);
        }
    }

    /**
     * Dispatches on the clicked view's id. Submit checks the network first, then checkData, and
     * then calls the poster for the current mode; any other mode posts nothing.
     */
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.zhuangche_submit:
                if (DeviceUtils.isNetworkUnavailable(ZhuangcheActivity.this)) {
                    ToastUtils.showL(MyApplication.context, R.string.net_error);
                } else {
                    if (checkData()) {
                        if (mode == 1) {
                            doLoad();
                        } else if (mode == 2) {
                            tihuoLoad();
                        }
                    }
                }
                break;
            // Opens BindingActivity without saving the form first, unlike the back and image-pick
            // paths.
            case R.id.zhuangche_change_bangding:
                Intent intent = new Intent(ZhuangcheActivity.this, BindingActivity.class);
                startActivity(intent);
                break;
            case R.id.zhuangche_reset:
                // Reset clears the fields and also deletes the stored draft row.
                clean();
                break;
            case R.id.tv_z_arriveDateTime:
            case R.id.tv_z_loadEndDateTime:
            case R.id.tv_loadStartTime:
            case R.id.tv_loadLeaveTime:
                // All four time fields share one picker. v is final so the callback can tell which
                // field opened it. Arrival time is accepted as picked, while each later time must
                // be strictly after every earlier one already entered.
                DialogUtils.showDateAndTimeDialog(ZhuangcheActivity.this, new DateAndTime.OnTimeGetter() {
                    @Override
                    public void getDateTime(String dateTimeStr) {
                        switch (v.getId()) {
                            case R.id.tv_z_arriveDateTime:
                                txt_gettime.setText(dateTimeStr);
                                break;
                            case R.id.tv_loadStartTime: {
                                if (DateUtils.date2mill(dateTimeStr) <= DateUtils.date2mill(txt_gettime.getText().toString())) {
                                    ToastUtils.showS(ZhuangcheActivity.this, "装车开始时间应晚于到厂时间");
                                } else {
                                    tv_loadStartTime.setText(dateTimeStr);
                                }
                                break;
                            }
                            case R.id.tv_z_loadEndDateTime: {
                                if (DateUtils.date2mill(dateTimeStr) <= DateUtils.date2mill(txt_gettime.getText().toString())) {
                                    ToastUtils.showS(ZhuangcheActivity.this, "装车结束时间应晚于到厂时间");
                                } else if (DateUtils.date2mill(dateTimeStr) <= DateUtils.date2mill(tv_loadStartTime.getText().toString())) {
                                    ToastUtils.showS(ZhuangcheActivity.this, "装车结束时间应晚于装车开始时间");
                                } else {
                                    // Only the end time feeds checkInput, so only this branch
                                    // refreshes the submit button.
                                    txt_endtime.setText(dateTimeStr);
                                    checkInput();
                                }
                                break;
                            }
                            case R.id.tv_loadLeaveTime: {
                                if (DateUtils.date2mill(dateTimeStr) <= DateUtils.date2mill(txt_gettime.getText().toString())) {
                                    ToastUtils.showS(ZhuangcheActivity.this, "离厂时间应晚于到厂时间");
                                } else if (DateUtils.date2mill(dateTimeStr) <= DateUtils.date2mill(tv_loadStartTime.getText().toString())) {
                                    ToastUtils.showS(ZhuangcheActivity.this, "离厂时间应晚于装车开始时间");
                                } else if (DateUtils.date2mill(dateTimeStr) <= DateUtils.date2mill(txt_endtime.getText().toString())) {
                                    ToastUtils.showS(ZhuangcheActivity.this, "离厂时间应晚于装车结束时间");
                                } else {
                                    tv_loadLeaveTime.setText(dateTimeStr);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.tv_z_loadEvidence:
                // The form is stored in the draft before control leaves for the image request,
                // whose result comes back through onActivityResult.
                saveData();
                DeviceUtils.getImage(ZhuangcheActivity.this, imageuri);
                break;
        }
    }

    /**
     * An empty net weight fails. A positive net weight passes regardless of the other two fields.
     * A net weight of 0 or less needs both other weights present with edt_maozhong above
     * edt_pizhong. For example, net "0", 30 and 30 fails.
     */
    private boolean checkData() {
        boolean result = true;
        String jingstr = txt_jingzhong.getText().toString();
        String maostr = edt_maozhong.getText().toString();
        String pistr = edt_pizhong.getText().toString();
        if (StringUtils.isNotEmpty(jingstr)) {
            double jing = Double.parseDouble(jingstr);
            // The check is written as !(x > y), so NaN from parseDouble also counts as not
            // positive.
            if (!(jing > 0)) {
                if (StringUtils.isNotEmpty(maostr) && StringUtils.isNotEmpty(pistr)) {
                    double mao = Double.parseDouble(maostr);
                    double pi = Double.parseDouble(pistr);
                    if (!(mao > pi)) {
                        result = false;
                        ToastUtils.showS(ZhuangcheActivity.this, "毛重必须大于皮重");
                    }
                } else {
                    result = false;
                    ToastUtils.showS(ZhuangcheActivity.this, "毛重和皮重不能为空");
                }

            }
        } else {
            result = false;
            ToastUtils.showS(ZhuangcheActivity.this, "装车净重不能为空");
        }
        return result;
    }

    /**
     * @功能:提货装车
     */
    private void tihuoLoad() {
        // Mode 2 submit: it requires checkTime to pass and imgId to be set, then posts a
        // TihuoDoloadData under "loadingInfo".
        LogUtils.w("doLoad");
        if (checkTime()) {
            if (StringUtils.isEmpty(imgId)) {
                ToastUtils.showL(MyApplication.context, "请上传出厂磅单！");
            } else {
                showLoadingDialog();
                BaseParam gpsInParam = new BaseParam();
                gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
                TihuoDoloadData data = new TihuoDoloadData();
                // The ids may arrive in decimal form, so they are parsed as a double and
                // truncated. For example, "123.0" is sent as "123".
                data.setLadingId((int) Double.parseDouble(tihuo.getLadingId()) + "");
                data.setLoadingId((int) Double.parseDouble(tihuo.getId()) + "");
                String loadEndDateTime = ToolUtils.trim(txt_endtime);
                String arriveDateTime = ToolUtils.trim(txt_gettime);
                String loadWeightMao = ToolUtils.trim(edt_maozhong);
                String loadWeightPi = ToolUtils.trim(edt_pizhong);
                String loadWeight = ToolUtils.trim(txt_jingzhong);
                // Times are sent as epoch milliseconds parsed in the device time zone. A
                // ParseException is only printed, which leaves both time fields unset while the
                // request is still sent.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    Date date = format.parse(loadEndDateTime);
                    data.setLoadingEndTime(date.getTime() + "");
                    Date datearr = format.parse(arriveDateTime);
                    data.setArriveLoadingTime(datearr.getTime() + "");
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                data.setAfterLoadingWeight(loadWeightMao);
                data.setBeforeLoadingWeight(loadWeightPi);
                data.setSuttle(loadWeight);
                data.setPoundImg(imgId);
                // The resulting body has the shape {"arguments": [{"deviceFlow": ...,
                // "loadingInfo": {...}}]}. The single map is added to listParams, and that list is
                // wrapped under "arguments".
                gpsInParam.getMapParams().put("loadingInfo", BeanMapConverts.transBean2Map(data, false));
                gpsInParam.getListParams().add(gpsInParam.getMapParams());
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("arguments", gpsInParam.getListParams());
                OkHttpUtils.post(ConnactionConfig.BILLLOADING, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
                    @Override
                    public void onFailure(IOException e) {
                        closeLoadDialog();
                        ToastUtils.showL(MyApplication.context, "提交失败");
                    }

                    @Override
                    public void onResponse(BaseResult baseResult) {
                        // 关闭加载对话框
                        closeLoadDialog();
                        // Success means state equals Common.SUCCESS_CODE. The screen then closes
                        // without touching any draft, since mode 2 never writes one.
                        if (baseResult.getState().equals(Common.SUCCESS_CODE)) {
                            ToastUtils.showL(MyApplication.context, "装车成功");
                            //提货装车，直接结束
                            finish();
                        } else {
                            ToastUtils.showL(MyApplication.context, "装车失败," + baseResult.getStateDescribe());
                        }
                    }
                });
            }
        }
    }

    /**
     * Mode 1 submit: it has the same gates as tihuoLoad, but it builds a fresh YsTransportLoadInfo
     * from the fields rather than sending the draft object.
     */
    protected void doLoad() {
        LogUtils.w("doLoad");
        if (checkTime()) {
            if (StringUtils.isEmpty(imgId)) {
                ToastUtils.showL(MyApplication.context, "请上传出厂磅单！");
            } else {
                showLoadingDialog();
                BaseParam gpsInParam = new BaseParam();
                gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
                YsTransportLoadInfo loadInfo = new YsTransportLoadInfo();
                loadInfo.setTaskId(task.getTaskId());

                String loadEndDateTime = ToolUtils.trim(txt_endtime);
                String arriveDateTime = ToolUtils.trim(txt_gettime);
                String loadWeightMao = ToolUtils.trim(edt_maozhong);
                String loadWeightPi = ToolUtils.trim(edt_pizhong);
                String loadWeight = ToolUtils.trim(txt_jingzhong);
                //毛重。皮重和净重
                loadInfo.setLoadWeightMao(loadWeightMao);
                loadInfo.setLoadWeightPi(loadWeightPi);
                loadInfo.setLoadWeight(loadWeight);
                //到厂，结束时间
                loadInfo.setArriveDate(StringUtils.getDatePart(arriveDateTime));
                loadInfo.setArriveTime(StringUtils.getTimePart(arriveDateTime));
                loadInfo.setLoadEndDate(StringUtils.getDatePart(loadEndDateTime));
                loadInfo.setLoadEndTime(StringUtils.getTimePart(loadEndDateTime));
                //运输任务模式，获取装车开始，离厂时间并提交
                if (mode == 1) {
                    String loadStartDateTime = ToolUtils.trim(tv_loadStartTime);
                    loadInfo.setLoadBeginDate(StringUtils.getDatePart(loadStartDateTime));
                    loadInfo.setLoadBeginTime(StringUtils.getTimePart(loadStartDateTime));
                    String arriveLeaveDateTime = ToolUtils.trim(tv_loadLeaveTime);
                    loadInfo.setLeaveDate(StringUtils.getDatePart(arriveLeaveDateTime));
                    loadInfo.setLeaveTime(StringUtils.getTimePart(arriveLeaveDateTime));
                }
                loadInfo.setLoadEvidence(imgId);

                // customerId falls back to "" when no preference is stored. driverMoneyJrn pairs
                // it with the order number, and the first result of the reply carries that key
                // back.
                String customerId = PreferenceUtils.getPrefString(MyApplication.context, "customerId", "");
                Map<String, Object> driverMoneyJrnMap = new HashMap<>();
                driverMoneyJrnMap.put("customerId", customerId);
                driverMoneyJrnMap.put("ordNo", task.getOrderNo());
                gpsInParam.getMapParams().put("driverMoneyJrn", driverMoneyJrnMap);
                gpsInParam.getMapParams().put("loadInfo", BeanMapConverts.transBean2Map(loadInfo, false));

                gpsInParam.getListParams().add(gpsInParam.getMapParams());
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("arguments", gpsInParam.getListParams());
                OkHttpUtils.post(ConnactionConfig.SEND_LOAD_ALL, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(
                        BaseResult.class)) {
                    @Override
                    public void onFailure(IOException e) {
                        closeLoadDialog();
                        ToastUtils.showL(MyApplication.context, "提交失败");
                    }

                    @Override
                    public void onResponse(BaseResult baseResult) {
                        // 关闭加载对话框
                        closeLoadDialog();
                        // On success, one unload dialog is shown, chosen by whether the station
                        // name is empty. Independently of that, a positive redAmt from the first
                        // result also starts LuckyCloseDialogActivity.
                        if (baseResult.getState().equals(Common.SUCCESS_CODE)) {
                            ToastUtils.showL(MyApplication.context, "装车成功");
                            //判断是否有卸货地，并提示
                            if (!"".equals(Utils.getString(task.getStationName()))) {
                                // 显示卸货地提示信息
                                showUnloadDialog();
                            } else {
                                // 卸货地为空时提示
                                showUnloadErrorDialog();
                            }

                            //判断是否有红包
                            List<Map<String, Object>> resultMapList = baseResult.getResults();
                            if (resultMapList != null && resultMapList.size() > 0) {
                                String redAmt = MapUtils.getString(resultMapList.get(0).get("driverMoneyJrn"), "redAmt");
                                if (StringUtils.toDouble(redAmt) > 0) {
                                    //有红包，弹框
                                    Intent intent = new Intent();
                                    intent.setClass(ZhuangcheActivity.this, LuckyCloseDialogActivity.class);
                                    intent.putExtra("redAmt", redAmt);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            ToastUtils.showL(MyApplication.context, "装车失败," + baseResult.getStateDescribe());
                        }

                    }
                });
            }
        }
    }

    /**
     * @功能:无下一卸货地时弹窗提示
     */
    private void showUnloadErrorDialog() {
        // The dialog cannot be cancelled, so only bt_know closes it. finish does not stop the
        // handler, so clean still runs and deletes the draft afterwards.
        AlertDialog.Builder builder = new AlertDialog.Builder(ZhuangcheActivity.this);
        View view = LinearLayout.inflate(ZhuangcheActivity.this, R.layout.dialog_nounload_notice, null);
        builder.setView(view);
        builder.setCancelable(false);
        //显示对话框
        final AlertDialog dialog = builder.show();
        Button bt_know = (Button) view.findViewById(R.id.bt_know);
        bt_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
                clean();
            }
        });
    }

    /**
     * @功能:有下一卸货地时弹窗提示
     */
    private void showUnloadDialog() {
        // Works like showUnloadErrorDialog, but it also shows the task's station name.
        AlertDialog.Builder builder = new AlertDialog.Builder(ZhuangcheActivity.this);
        View view = LinearLayout.inflate(ZhuangcheActivity.this, R.layout.dialog_unload_notice, null);
        builder.setView(view);
        builder.setCancelable(false);
        //显示对话框
        final AlertDialog dialog = builder.show();
        TextView unloadPlace = (TextView) view.findViewById(R.id.tv_unload_place);
        unloadPlace.setText(Utils.getString(task.getStationName()));
        Button bt_know = (Button) view.findViewById(R.id.bt_know);
        bt_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
                clean();
            }
        });
    }

    /**
     * The end time must be present. The arrival time is optional, and when it is given, the end
     * time may not be before it. Equal times pass here because Date.before is strict, although the
     * picker demands strictly later.
     */
    private boolean checkTime() {
        boolean result = false;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String arriveDateTime = ToolUtils.trim(txt_gettime);
        String loadEndDateTime = ToolUtils.trim(txt_endtime);
        if (StringUtils.isEmpty(loadEndDateTime)) {
            ToastUtils.showL(MyApplication.context, "装车完成时间不能为空");
        } else {
            if (StringUtils.isNotEmpty(arriveDateTime)) {
                Date arriveDate = null;
                Date loadEndDate = null;
                try {
                    arriveDate = df.parse(arriveDateTime);
                    loadEndDate = df.parse(loadEndDateTime);
                } catch (ParseException e) {
                    LogUtils.d("时间解析错误" + e);
                }
                if (loadEndDate.before(arriveDate)) {
                    ToastUtils.showL(MyApplication.context, "装车完成时间错误");
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Only runs when both weights are non-empty; otherwise txt_jingzhong keeps its current text. A
     * positive difference is formatted to two decimals: 35.5 and 12.25 give "23.25", and 12 and 12
     * give "0".
     */
    private void setJingzhong() {
        String strmao = ToolUtils.trim(edt_maozhong);
        String strpi = ToolUtils.trim(edt_pizhong);
        if (StringUtils.isNotEmpty(strmao) && StringUtils.isNotEmpty(strpi)) {
            double weimao = StringUtils.toDouble(strmao);
            double weipi = StringUtils.toDouble(strpi);
            if (weimao - weipi > 0) {
                BigDecimal bigmao, bigpi;
                bigmao = new BigDecimal(weimao);
                bigpi = new BigDecimal(weipi);
                DecimalFormat df = new DecimalFormat("0.00");
                // Writing this field fires its watcher, which re-runs checkInput.
                txt_jingzhong.setText(df.format(bigmao.subtract(bigpi).doubleValue()));
            } else {
                txt_jingzhong.setText("0");
            }
        }
    }

    /**
     * The field watchers fire on each clear. setJingzhong leaves the net weight alone, and
     * clearing it disables submit. The draft row is deleted, but info still refers to the deleted
     * object.
     */
    private void clean() {
        txt_gettime.setText("");
        txt_endtime.setText("");
        edt_maozhong.setText("");
        edt_pizhong.setText("");
        txt_jingzhong.setText("");
        try {
            if (info != null) {
                getDb().delete(info);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.w("onActivityResult");
        // Cancelled or failed requests are ignored, leaving imgId and the preview unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 1 returns a content URI. It is resolved through MediaStore to a file
                // path, and that file is copied into file so that updatePhoto always uploads the
                // same path. A failed lookup or copy shows the upload failure.
                case 1:
                    Uri originalUri = data.getData(); // 获得图片的uri
                    if (originalUri != null) {
                        try {
                            String[] proj = {MediaStore.Images.Media.DATA};
                            Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            cursor.moveToFirst();
                            String uploadPhotoPath = cursor.getString(column_index);
                            LogUtils.d("图片路径:" + uploadPhotoPath);
                            File tempFile = new File(uploadPhotoPath);
                            DeviceUtils.copyFile(tempFile, file);
                            if (imageuri != null) {
                                updatePhoto();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showL(MyApplication.context, "上传图片失败");
                        }
                    }
                    break;
                case 2:
                    // Request 2 has no copy step; it uploads whatever file currently holds.
                    if (imageuri != null) {
                        updatePhoto();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Needs the network. DeviceUtils.conpressImage is applied to imageuri before file is read,
     * then file is sent as multipart part "imageFile" with type image/jpg to UPLOAD_IMG on the
     * client from OkHttpUtils.getHttpsClient.
     */
    private void updatePhoto() {
        LogUtils.w("装车updatePhoto");
        if (DeviceUtils.isNetworkUnavailable(ZhuangcheActivity.this)) {
            ToastUtils.showL(MyApplication.context, R.string.net_error);
        } else {
            showLoadingDialog();
            DeviceUtils.conpressImage(ZhuangcheActivity.this, imageuri);
            BaseParam gpsInParam = new BaseParam();
            gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
            gpsInParam.getListParams().add(gpsInParam.getMapParams());
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("arguments", gpsInParam.getListParams());
            MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
            multipartBuilder.addFormDataPart("imageFile", file.getName(), RequestBody.create(MediaType.parse("image/jpg"), file));
            Request request = new Request.Builder().url(HttpUrl.parse(ConnactionConfig.UPLOAD_IMG)).post(multipartBuilder.build()).build();
            Call newCall = OkHttpUtils.getHttpsClient().newCall(request);
            newCall.enqueue(new GGCallback<BaseResultForImage>(new GsonParserForImage<BaseResultForImage>(
                    BaseResultForImage.class)) {

                @Override
                public void onResponse(final BaseResultForImage baseResult) {
                    LogUtils.d("上传成功的样子" + baseResult.toString());
                    // 关闭加载对话框
                    closeLoadDialog();
                    Map<String, Object> data = baseResult.getData();
                    // Success here is the literal code "SUCCESS", not Common.SUCCESS_CODE. The
                    // returned path replaces imgId even when it is null, but only a non-null path
                    // reloads the preview and re-runs checkInput.
                    if (baseResult.getCode().equals("SUCCESS")) {
                        imgId = (String) data.get("path");
                        LogUtils.w(imgId);
                        if (imgId != null) {
                            LogUtils.d("图片路径" + ConnactionConfig.IMG_BASE_PATH
                                    + imgId);
                            OkHttpUtils.loadImg(ConnactionConfig.IMG_BASE_PATH
                                    + imgId, img_bangdan);
                            checkInput();
                        }
                    } else {
                        ToastUtils.showS(ZhuangcheActivity.this, baseResult.getMessage());
                    }
                }

                @Override
                public void onFailure(IOException e) {
                    // The loading dialog is closed on both outcomes, so a failed upload leaves the
                    // previous imgId in place.
                    closeLoadDialog();
                    e.getStackTrace();
                    LogUtils.w(e);
                    ToastUtils.showL(MyApplication.context, "上传图片失败");
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true after saving and finishing; other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.d("回退");
            saveData();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Only mode 1 has a draft. It reuses info or creates one, copies every field into it, and
     * saveOrUpdate inserts or replaces the row for this task.
     */
    private void saveData() {
        if (mode == 1) {
            LogUtils.w("saveData");
            if (info == null) {
                info = new YsTransportLoadInfo();
            }
            info.setTaskId(task.getTaskId());
            info.setLoadWeightMao(ToolUtils.trim(edt_maozhong));
            info.setLoadWeightPi(ToolUtils.trim(edt_pizhong));
            info.setLoadWeight(ToolUtils.trim(txt_jingzhong));
            String arriveDateTime = ToolUtils.trim(txt_gettime);
            // Values of 10 characters or fewer leave the stored date fields unchanged. For the
            // yyyy-MM-dd HH:mm shape (16 characters), the first 11 characters, the date plus its
            // space, go to the date field and characters 11 to 15 go to the time field.
            if (arriveDateTime.length() > 10) {
                info.setArriveDate(arriveDateTime.substring(0, 11));
                info.setArriveTime(arriveDateTime.substring(11,
                        arriveDateTime.length()));
            }
            String loadEndDateTime = ToolUtils.trim(txt_endtime);
            if (loadEndDateTime.length() > 10) {
                info.setLoadEndDate(loadEndDateTime.substring(0, 11));
                info.setLoadEndTime(loadEndDateTime.substring(11,
                        loadEndDateTime.length()));
            }
            // imgId may be null here, and setData then skips the image restore.
            info.setImageUrl(imgId);
            try {
                getDb().saveOrUpdate(info);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
}
