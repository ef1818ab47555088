/*
 * Builds a reporting screen from one server request: a read-only grid of area names with truck
 * counts, three cells per row, and an input grid of area names each paired with a text box, two
 * cells per row. clearAllData posts the request, and its reply replaces latestAvailMapList and
 * reportMapList and redraws both grids through initView and initViewInput. Text typed into any box
 * is collected by MyTextWatcher into the result map keyed by area name. The submit button only
 * shows that map in a toast. Because the reply comes later, onCreate draws both grids first from
 * the initial empty lists.
 */
package com.renvanix.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.utils.CollectionUtils;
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
import com.renvanix.utils.DateUtils;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.ToastUtils;
import com.renvanix.utils.Utils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShangbaoActivity extends BaseActivity {

    /**
     * 上报的
     */
    private TextView shangbao_tv;
    /**
     * 最新上报日期，上报状态
     */
    private TextView shangbao_last_time_tv, shangbao_status_tv;

    /*上报的列表数据*/
    private TableLayout grid_shangbao;
    private TableLayout grid_shangbao_input;

    /**
     * Area name to the last non-empty text typed in that area's box. Clearing a box keeps the
     * previous value, and two areas with the same name share one entry.
     */
    private Map<String, String> result = new HashMap<String, String>();
    private final int WC = (TableRow.LayoutParams.WRAP_CONTENT);
    private final int FP = (TableRow.LayoutParams.FILL_PARENT);

    /**
     * Source rows for the read-only grid; replaced by the list under "latestAvail" in the reply.
     */
    private List<Map<String, Object>> latestAvailMapList = new ArrayList<Map<String, Object>>();
    /**
     * Source rows for the input grid; replaced by the list under "reportList" in the reply.
     */
    private List<Map<String, Object>> reportMapList = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shangbao);

        shangbao_last_time_tv = (TextView) findViewById(R.id.shangbao_last_time_tv);
        shangbao_status_tv = (TextView) findViewById(R.id.shangbao_status_tv);
        shangbao_tv = (TextView) findViewById(R.id.shangbao_btn_submit);

        /*已上报数据*/
        grid_shangbao = (TableLayout) findViewById(R.id.grid_shangbao);
        grid_shangbao.setStretchAllColumns(true);
        grid_shangbao_input = (TableLayout) findViewById(R.id.grid_shangbao_input);
        // The request completes later. initView and initViewInput run right away with the lists as
        // they stand at this point, and again with the lists the reply brings.
        clearAllData();
        initView();

        initViewInput();

        shangbao_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showL(MyApplication.context, result.toString());
            }
        });

        // The date shown is the device's current date at creation, and the status text is fixed;
        // the server's latestTime and reportStatus values are not shown here.
        shangbao_last_time_tv.setText("可用日期：" + DateUtils.getDateStr(new Date()));
        shangbao_status_tv.setText("未上报");
    }

    /**
     * Redraws the read-only grid from latestAvailMapList, clearing it first so repeated calls
     * never duplicate rows. A null or empty list leaves the grid empty.
     */
    private void initView() {
        grid_shangbao.removeAllViews();
        if (latestAvailMapList == null || latestAvailMapList.isEmpty()) {

        } else {
            TableRow row = new TableRow(this);
            int c = 0;
            for (Map<String, Object> latestAvailMap : latestAvailMapList) {
                String areaName = MapUtils.getString(latestAvailMap, "areaName");
                String truckCount = Utils.getString(latestAvailMap.get("truckCount"));

                // A full row is added only when the fourth, seventh, and so on item arrives: with
                // seven items c reaches 3 and 6 before those checks, giving rows of 3, 3 and 1.
                if (c > 0 && c % 3 == 0) {
                    grid_shangbao.addView(row, new TableLayout.LayoutParams(FP, WC, 1.0f));
                    row = new TableRow(this);
                }
                c++;

                RelativeLayout ll = new RelativeLayout(this);
                ll.setGravity(Gravity.CENTER);
                TextView tv = new TextView(this);
                tv.setText(areaName);
                tv.setSingleLine(true);
                tv.setTextColor(getResources().getColor(R.color.gray_text));
                tv.setTextSize(12);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(paddingValue, 0, paddingValue, 0);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Margins here are in pixels, while setTextSize takes scaled points.
                lp.setMargins(30, 10, 30, 10);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tv.setLayoutParams(lp);
                ll.addView(tv);

                TextView tvCount = new TextView(this);
                int count = StringUtils.toInt(truckCount);
                tvCount.setText(count + "");
                tvCount.setSingleLine(true);
                tvCount.setTextColor(getResources().getColor(R.color.bule_button));
                tvCount.setTextSize(12);
                tvCount.setGravity(Gravity.CENTER);
                tvCount.setPadding(paddingValue, 0, paddingValue, 0);
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp2.setMargins(20, 10, 20, 10);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tvCount.setLayoutParams(lp2);
                ll.addView(tvCount);
                row.addView(ll);
            }
            // The row still open after the loop holds the last one to three cells.
            grid_shangbao.addView(row, new TableLayout.LayoutParams(FP, WC, 1.0f));
        }
    }

    /**
     * Redraws the input grid from reportMapList in the same way, two cells per row: five items
     * give rows of 2, 2 and 1.
     */
    private void initViewInput() {
        grid_shangbao_input.removeAllViews();
        if (reportMapList == null || reportMapList.isEmpty()) {

        } else {
            TableRow row = new TableRow(this);
            int c = 0;
            for (Map<String, Object> reportMap : reportMapList) {
                final String areaName = MapUtils.getString(reportMap, "areaName");
                final String truckCount = Utils.getString(reportMap.get("truckCount"));

                if (c > 0 && c % 2 == 0) {
                    grid_shangbao_input.addView(row, new TableLayout.LayoutParams(FP, WC, 1.0f));
                    row = new TableRow(this);
                }
                c++;

                RelativeLayout ll = new RelativeLayout(this);
                ll.setGravity(Gravity.CENTER);
                final TextView tv = new TextView(this);
                tv.setText(areaName);
                tv.setSingleLine(true);
                tv.setTextColor(getResources().getColor(R.color.black));
                tv.setTextSize(12);
                tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                tv.setPadding(paddingValue, 5, paddingValue, 5);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(30, 20, 10, 20);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tv.setLayoutParams(lp);
                ll.addView(tv);

                final EditText tvCount = new EditText(this);
                StringUtils.toInt(truckCount);
                Map<String, Object> properties = new HashMap<String, Object>();
                properties.put("areaName", areaName);
                // The watcher reads the area name from the tag, so every box gets its own watcher
                // bound to its own EditText and its own properties map.
                tvCount.addTextChangedListener(new MyTextWatcher(tvCount));
                tvCount.setTag(properties);
                // c has already been incremented, so the boxes get ids 1 to n in list order.
                tvCount.setId(c);
                tvCount.setText("");
                tvCount.setSingleLine(true);
                tvCount.setTextColor(getResources().getColor(R.color.black));
                tvCount.setTextSize(12);
                tvCount.setBackgroundResource(R.drawable.shape_gray_input);
                tvCount.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                tvCount.setPadding(paddingValue, 5, paddingValue, 5);
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp2.setMargins(10, 20, 30, 20);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Fixed box width of 100 pixels, overriding the WRAP_CONTENT passed to the
                // constructor.
                lp2.width = 100;
                tvCount.setLayoutParams(lp2);
                ll.addView(tvCount);
                row.addView(ll);
            }
            grid_shangbao_input.addView(row, new TableLayout.LayoutParams(FP, WC, 1.0f));
        }
    }


    public void back(View v) {
        finish();
    }

    /**
     * Horizontal padding in pixels for every cell built by both grid builders.
     */
    private static final int paddingValue = 10;

    /**
     * Copies each edit into the activity's result map under the area name stored in the box's tag;
     * the other two callbacks do nothing.
     */
    private class MyTextWatcher implements TextWatcher {
        private MyTextWatcher(EditText editText) {
            this.myEditText = editText;
        }
        private EditText myEditText;
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String areaName = (String) ((Map<String, Object>) myEditText.getTag()).get("areaName");
            String val = editable.toString();
            // An empty value is ignored rather than removing the entry, so deleting the text
            // leaves the last value in result.
            if(StringUtils.isNotEmpty(val)){
                result.put(areaName,val);
            }
        }
    }

    /**
     * Posts the area-data request with the same argument shape as the other screens. Despite the
     * name, it clears nothing itself; the reply overwrites the two source lists and redraws both
     * grids.
     */
    public void clearAllData() {
        BaseParam gpsInParam = new BaseParam();
        gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
        gpsInParam.getListParams().add(gpsInParam.getMapParams());
        Map<String, Object> params = new HashMap();
        params.put("arguments", gpsInParam.getListParams());
        OkHttpUtils.post(ConnactionConfig.GET_AREA_DATA, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
            @Override
            public void onResponse(BaseResult baseResult) {
                LogUtils.w("shangbao.post.response");
                List<Map<String, Object>> resultMapList = baseResult.getResults();
                if (CollectionUtils.isNotEmpty(resultMapList)) {
                    // Each result map can overwrite the lists, so when several carry "latestAvail"
                    // or "reportList" the last one in the list wins. A map without those keys
                    // leaves the current list in place.
                    for (Map<String, Object> map : resultMapList) {
                        if(StringUtils.isNotEmpty(Utils.getString(map.get("reportStatus")))){
                            Utils.getString(map.get("reportStatus"));
                        }
                        if(StringUtils.isNotEmpty(MapUtils.getString(map, "latestTime"))){
                            MapUtils.getString(map, "latestTime");
                        }
                        if(map.get("latestAvail")!=null){
                            latestAvailMapList = (List<Map<String, Object>>) map.get("latestAvail");
                        }
                        if(map.get("reportList")!=null){
                            reportMapList = (List<Map<String, Object>>) map.get("reportList");
                        }
                    }
                }
                // Runs even when the reply has no results, redrawing both grids from whatever
                // lists are current.
                initView();
                initViewInput();
            }

            @Override
            public void onFailure(IOException e) {
                super.onFailure(e);
            }
        });
    }

    /**
     * Empties the read-only grid at once and requests fresh data; both grids are rebuilt when the
     * reply arrives.
     */
    public void clearAll(View view) {
        clearAllData();
        grid_shangbao.removeAllViews();
    }
}
