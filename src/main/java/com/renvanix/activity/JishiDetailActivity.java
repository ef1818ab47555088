/*
 * Shows the details of one bidding task passed in through the launching Intent, and lets the user
 * either submit a quote or cancel an earlier one, depending on isOffer. onCreate copies the extras
 * into fields. initView then loads the mode options stored under "diff.prov_mode" in the local
 * AppConfig table, fills the labels, wires a popup picker for the mode, and recomputes a reference
 * freight as the rate is typed. The button calls submitData when isOffer is "02" and cancelJinjia
 * otherwise. Each posts an "arguments" list to the server and closes the screen when the returned
 * state is a success.
 */
package com.renvanix.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.utils.MapUtils;
import com.android.utils.StringUtils;
import com.android.utils.ToolUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.renvanix.base.BaseResult;
import com.renvanix.base.CYSBaseActivity;
import com.renvanix.callback.GGCallback;
import com.renvanix.entity.AppConfig;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.ToastUtils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 竞价的详细信息
 */
public class JishiDetailActivity extends CYSBaseActivity{
    private TextView jishi_detail_title_tv,detail_submit_btn_2;
    private EditText jishi_yunjia_tv2;
    private TextView jishi_cankao_yunfei_tv_2,jishi_tuoyunfang_tv,jishi_weituo_shuliang_tv
            ,jishi_cankao_licheng_tv,jishi_jihua_zhaungche_time_tv
            ,jishi_yaoqiu_daoan_time_tv,jishi_qitou_qicha_fw_tv_2
            ,jishi_youtou_qicha_fw_tv_2,jishi_biaozhun_yache_tv_2,jishi_yache_dangjia_tv_2;
    private RelativeLayout jishi_qicha_chuli_rl;
    /**
     * Replaced by the query result in initView, so this initial empty list is only what remains if
     * the query throws.
     */
    private List<AppConfig> appConfigListTemp =new ArrayList<AppConfig>();
    private ListPopupWindow popupWindow;
    /**
     * Display values shown in the popup, in query order; a popup position indexes directly into
     * this list.
     */
    private List<String> stringListTemp =new ArrayList<String>();
    private TextView clfsSpinner = null;
    /**
     * Maps each display value back to its config key; when two rows share a value the later row's
     * key wins, though both rows still appear in stringListTemp.
     */
    private Map<String,String> keyValueMap=new HashMap<String,String>();



    /**
     * Task details copied from the Intent extras in onCreate and shown as label text or sent with
     * requests; each extra is cast to String, and a missing extra leaves its field null.
     */
    private String refKm;
    private String stationName;
    private String planLoadWeight;
    private String competeId;
    private String sourceName;
    private String planLoadDate;
    private String planUnloadDate;
    private String createCompanyName;
    /**
     * "02" selects submit mode; any other value, including null, selects cancel mode.
     */
    private String isOffer;
    /**
     * Key and display text of the chosen mode; both start from the first configuration row and
     * stay null if no rows load.
     */
    private String modeId;
    private String modeVal;
    /**
     * Identifies the existing quote; only cancelJinjia sends it.
     */
    private String jrnId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jishi_detail_fragment);

        competeId=(String) getIntent().getSerializableExtra("competeId");
        sourceName=(String) getIntent().getSerializableExtra("sourceName");
        stationName=(String) getIntent().getSerializableExtra("stationName");
        planLoadDate=(String) getIntent().getSerializableExtra("planLoadDate");
        planUnloadDate=(String) getIntent().getSerializableExtra("planUnloadDate");
        createCompanyName=(String) getIntent().getSerializableExtra("createCompanyName");
        planLoadWeight=(String) getIntent().getSerializableExtra("planLoadWeight");
        refKm=(String) getIntent().getSerializableExtra("refKm");
        isOffer=(String) getIntent().getSerializableExtra("isOffer");
        jrnId=(String) getIntent().getSerializableExtra("jrnId");
        // Runs after every extra is read, because initView builds the label text from these
        // fields.
        initView();
    }

    private void initView() {
        // Loads the AppConfig rows whose configModule is "diff.prov_mode", ordered by configKey;
        // these become the options of the popup picker.
        Selector selector = Selector.from(AppConfig.class).where("configModule", "=", "diff.prov_mode").orderBy("configKey", false);
        try {
            appConfigListTemp = getDb().findAll(selector);
            // The first row returned becomes the default selection, so the query order decides
            // which mode is preselected.
            boolean first=true;
            for(AppConfig appConfig:appConfigListTemp){
                if(first){
                    modeId=appConfig.getConfigKey();
                    modeVal=appConfig.getConfigValue();
                    first=false;
                }
                stringListTemp.add(appConfig.getConfigValue());
                keyValueMap.put(appConfig.getConfigValue(), appConfig.getConfigKey());
            }
        } catch (DbException e) {

        }
        clfsSpinner = (TextView) findViewById(R.id.jishi_qicha_chuli_tv2);
        detail_submit_btn_2 = (TextView) findViewById(R.id.detail_submit_btn_2);
        // The click handler below repeats this same check on the unchanged isOffer, so the label
        // and the request it triggers match.
        if("02".equals(isOffer)){
            detail_submit_btn_2.setText("提交报价");
        }else{
            detail_submit_btn_2.setText("取消报价");
        }
        jishi_detail_title_tv = (TextView) findViewById(R.id.jishi_detail_title_tv);
        jishi_cankao_yunfei_tv_2 = (TextView) findViewById(R.id.jishi_cankao_yunfei_tv_2);
        jishi_detail_title_tv.setText(sourceName+" - "+stationName);
        jishi_tuoyunfang_tv = (TextView) findViewById(R.id.jishi_tuoyunfang_tv);
        jishi_tuoyunfang_tv.setText("托运方 : "+createCompanyName);
        jishi_weituo_shuliang_tv = (TextView) findViewById(R.id.jishi_weituo_shuliang_tv);
        jishi_weituo_shuliang_tv.setText("委托重量 : "+planLoadWeight+"公斤");
        jishi_cankao_licheng_tv = (TextView) findViewById(R.id.jishi_cankao_licheng_tv);
        jishi_cankao_licheng_tv.setText("参考里程 : "+refKm+"公里");
        jishi_jihua_zhaungche_time_tv = (TextView) findViewById(R.id.jishi_jihua_zhaungche_time_tv);
        jishi_jihua_zhaungche_time_tv.setText("计划装车时间 : "+planLoadDate);
        jishi_yaoqiu_daoan_time_tv = (TextView) findViewById(R.id.jishi_yaoqiu_daoan_time_tv);
        jishi_yaoqiu_daoan_time_tv.setText("要求到岸时间 : "+planUnloadDate);
        jishi_yunjia_tv2 = (EditText) findViewById(R.id.jishi_yunjia_tv2);
        jishi_qitou_qicha_fw_tv_2 = (TextView) findViewById(R.id.jishi_qitou_qicha_fw_tv_2);
        jishi_youtou_qicha_fw_tv_2 = (TextView) findViewById(R.id.jishi_youtou_qicha_fw_tv_2);
        jishi_biaozhun_yache_tv_2 = (TextView) findViewById(R.id.jishi_biaozhun_yache_tv_2);
        jishi_yache_dangjia_tv_2 = (TextView) findViewById(R.id.jishi_yache_dangjia_tv_2);
        jishi_cankao_yunfei_tv_2 = (TextView) findViewById(R.id.jishi_cankao_yunfei_tv_2);
        jishi_qicha_chuli_rl = (RelativeLayout) findViewById(R.id.jishi_qicha_chuli_rl);

        // Shows the default mode; with no rows loaded modeVal is null and the field shows no text.
        clfsSpinner.setText(modeVal);
        popupWindow = new ListPopupWindow(this);
        // The adapter and the item click handler both read stringListTemp, so a clicked position
        // maps to the right value.
        popupWindow.setAdapter(new ArrayAdapter<String>(this, R.layout.listpopwindow_dropdown_item, stringListTemp));
        // Anchored to the surrounding row so the list drops below it, while the tap that opens it
        // comes from clfsSpinner.
        popupWindow.setAnchorView(jishi_qicha_chuli_rl);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setModal(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_rectangle_bigpadding_gray));
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String val = stringListTemp.get(position);
                clfsSpinner.setText(val);
                // Converts the picked display text back to its config key; the key, not the text,
                // is what submitData sends as diffProcMode.
                modeId = MapUtils.getString(keyValueMap, val);
                popupWindow.dismiss();
            }
        });
        clfsSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.show();
            }
        });

        detail_submit_btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("02".equals(isOffer)){
                    submitData();
                }else{
                    cancelJinjia();
                }
            }
        });
        // 运价文本改变监听器
        jishi_yunjia_tv2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reference freight is the entered rate times planLoadWeight, rounded half up to a
                // whole number. For example, 0.35 × 1250 = 437.5, shown as 438. A rate or weight
                // that is not a number yet (such as a lone ".") leaves it unchanged.
                String yunfei = ToolUtils.trim(jishi_yunjia_tv2);
                // The rate and planLoadWeight must both be non-empty; otherwise the previous
                // reference freight stays on screen, including after the rate is cleared.
                if (StringUtils.isNotEmpty(yunfei) && StringUtils.isNotEmpty(planLoadWeight)) {
                    try {
                        String refPrice = new BigDecimal(yunfei).multiply(new BigDecimal(planLoadWeight)).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                        jishi_cankao_yunfei_tv_2.setText(refPrice);
                    } catch (NumberFormatException e) {
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }
    protected String getIdByVal(String string) {
        return null;
    }

    /**
     * Validates the quote inputs and posts them to COMMIT_COMPETE. Fields are checked in screen
     * order and the first empty one shows its message and stops, so at most one message appears
     * per tap; only emptiness is checked, not whether the text is a number.
     */
    protected void submitData(){
        if (StringUtils.isEmpty(ToolUtils.trim(jishi_yunjia_tv2))) {
            ToastUtils.showL(MyApplication.context, "请输入运价");
            return;
        }

        if (StringUtils.isEmpty(ToolUtils.trim(jishi_qitou_qicha_fw_tv_2))) {
            ToastUtils.showL(MyApplication.context, "请输入气差气头范围");
            return;
        }

        if (StringUtils.isEmpty(ToolUtils.trim(jishi_youtou_qicha_fw_tv_2))) {
            ToastUtils.showL(MyApplication.context, "请输入油头气差范围");
            return;
        }

        if (StringUtils.isEmpty(ToolUtils.trim(jishi_biaozhun_yache_tv_2))) {
            ToastUtils.showL(MyApplication.context, "请输入标准压车时长");
            return;
        }

        if (StringUtils.isEmpty(ToolUtils.trim(jishi_yache_dangjia_tv_2))) {
            ToastUtils.showL(MyApplication.context, "请输入压车单价");
            return;
        }

        // Request shape: the map params hold deviceFlow and taskCompete, that map is appended to
        // the list params, and the list is sent under "arguments".
        BaseParam gpsInParam = new BaseParam();
        gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
        Map<String, Object> taskCompeteMap = new HashMap<String,Object>();
        taskCompeteMap.put("competeId", competeId);
        taskCompeteMap.put("customerName", createCompanyName);
        // costMode is fixed at "2" for every quote sent from this screen.
        taskCompeteMap.put("costMode", "2");
        // Values are sent as the trimmed text of their fields, and kmCount as the reference
        // kilometres passed in; the server receives strings, not numbers.
        taskCompeteMap.put("costAmt", ToolUtils.trim(jishi_yunjia_tv2));
        // The mode key chosen in the popup, or the first configuration row's key if the user never
        // picked one.
        taskCompeteMap.put("diffProcMode", modeId);
        taskCompeteMap.put("diffRangeQt", ToolUtils.trim(jishi_qitou_qicha_fw_tv_2));
        taskCompeteMap.put("diffRangeYt", ToolUtils.trim(jishi_youtou_qicha_fw_tv_2));
        taskCompeteMap.put("supTime", ToolUtils.trim(jishi_biaozhun_yache_tv_2));
        taskCompeteMap.put("supPrice", ToolUtils.trim(jishi_yache_dangjia_tv_2));
        taskCompeteMap.put("kmCount", refKm);


        gpsInParam.getMapParams().put("taskCompete",taskCompeteMap);

        gpsInParam.getListParams().add(gpsInParam.getMapParams());
        Map<String, Object> params = new HashMap<>();
        params.put("arguments", gpsInParam.getListParams());
        OkHttpUtils.post(ConnactionConfig.COMMIT_COMPETE,
                params,
                new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
                    @Override
                    public void onFailure(IOException e) {
                        // A transport error only shows a message; the screen stays open so the
                        // same input can be sent again.
                        ToastUtils.showL(MyApplication.context,"提交失败");
                    }

                    @Override
                    public void onResponse(BaseResult t) {
                        // Success is judged only by the state matching Common.SUCCESS_CODE; then
                        // the screen closes, otherwise the server's description is appended to the
                        // failure message.
                        if (t.getState().equals(Common.SUCCESS_CODE)) {
                            ToastUtils.showL(MyApplication.context,"提交成功");
                            finish();
                        } else {
                            ToastUtils.showL(MyApplication.context,"提交失败,"+t.getStateDescribe());
                        }
                    }
                });

    }
 // 取消报价
    protected void cancelJinjia(){
        // Uses the same "arguments" envelope as submitData but sends only jrnId inside competeJrn,
        // so nothing on screen is validated before posting to EXIT_COMPETE.
        BaseParam gpsInParam = new BaseParam();
        gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
        Map<String, Object> competeJrnMap = new HashMap<String,Object>();
        competeJrnMap.put("jrnId", jrnId);
        gpsInParam.getMapParams().put("competeJrn",competeJrnMap);
        gpsInParam.getListParams().add(gpsInParam.getMapParams());
        Map<String, Object> params = new HashMap<>();
        params.put("arguments", gpsInParam.getListParams());
        OkHttpUtils.post(ConnactionConfig.EXIT_COMPETE,
                params,
                new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
                    @Override
                    public void onFailure(IOException e) {
                        // Failure messages reuse the submit wording; only the success message
                        // differs from submitData.
                        ToastUtils.showL(MyApplication.context,"提交失败");
                    }

                    @Override
                    public void onResponse(BaseResult t) {
                        if (t.getState().equals(Common.SUCCESS_CODE)) {
                            ToastUtils.showL(MyApplication.context,"取消报价成功");
                            finish();
                        } else {
                            ToastUtils.showL(MyApplication.context,"提交失败,"+t.getStateDescribe());
                        }
                    }
                });


    }

}
