/*
 * Loads, for one date (tomorrow by default), the areas with available trucks and the per-area
 * report list from the server. The areas are shown in a table three cells wide, and the report
 * list in a grid. initData posts the device parameters and the date, fills latestAvailMapList and
 * reportMapList from the reply, sets the status text and rebuilds the table through initView.
 * Tapping a grid cell opens a selection screen, and its result is merged into that area's map
 * through openAreaIndex. Submitting serialises reportMapList through getAreaList and reloads on
 * success, and picking a date also reloads.
 */
package com.renvanix.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.utils.CollectionUtils;
import com.android.utils.GsonUtils;
import com.android.utils.MapUtils;
import com.android.utils.StringUtils;
import com.lidroid.xutils.util.LogUtils;
import com.renvanix.activity.CYSMainActivity;
import com.renvanix.activity.MyApplication;
import com.renvanix.activity.ReportCarsLookActivity;
import com.renvanix.activity.ReportCarsSelectActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.base.RefreshableFragment;
import com.renvanix.callback.GGCallback;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.DateUtils;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.ToastUtils;
import com.renvanix.utils.Utils;
import com.renvanix.view.TitleBar;
import com.umeng.analytics.MobclickAgent;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运力上报页面
 */
public class ShangbaoFragment extends Fragment implements RefreshableFragment, View.OnClickListener {

    /**
     * Host activity, used as the Context for every view built here and to show or close the
     * loading dialog; it is set both by getInstance and by onCreate.
     */
    private CYSMainActivity cysMainActivity;
    private TextView shangbao_tv;

    private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;//包裹内容
    private final int FP = LinearLayout.LayoutParams.MATCH_PARENT;//填满父窗体

    private TextView shangbao_last_time_tv; //日期提示
    private TextView shangbao_status_tv;//上报状态
    private TextView txt_date;//上报日期
    private TextView txt_submit;//提交
    private TableLayout grid_shangbao;

    private GridView grid_report_count;
    private ReportCountAdapter reportCountAdapter;
    private static final int paddingValue = 10;
    /**
     * Position in reportMapList of the area whose selection screen was opened last, or -1 until a
     * grid cell is tapped; onActivityResult merges the returned data into the map at this
     * position.
     */
    private int openAreaIndex = -1;
    /**
     * latestAvailMapList is swapped for the list in each reply, while reportMapList stays the same
     * object and is cleared and refilled; the adapter reads reportMapList on every call.
     */
    private List<Map<String, Object>> latestAvailMapList = new ArrayList<>();
    private List<Map<String, Object>> reportMapList = new ArrayList<>();

    /**
     * The activity is stored directly; onCreate takes it again from the host, so a fragment the
     * system recreates through the no-argument constructor has it before onCreateView uses it.
     */
    public static ShangbaoFragment getInstance(CYSMainActivity cysMainActivity) {
        ShangbaoFragment fragment = new ShangbaoFragment();
        fragment.cysMainActivity = cysMainActivity;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cysMainActivity = (CYSMainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The dialog is closed in the failure callbacks and before an error toast in postData.
        cysMainActivity.showLoadingDialogNSecLong(5);

        View view = inflater.inflate(R.layout.activity_shangbao, null);
        TitleBar shangbao_title = (TitleBar) view.findViewById(R.id.shangbao_title);
        shangbao_title.hideLeft();

        shangbao_last_time_tv = (TextView) view.findViewById(R.id.shangbao_last_time_tv);
        shangbao_status_tv = (TextView) view.findViewById(R.id.shangbao_status_tv);
        txt_date = (TextView) view.findViewById(R.id.shangbao_txt_date);
        txt_submit = (TextView) view.findViewById(R.id.shangbao_btn_submit);
        txt_submit.setOnClickListener(this);
        txt_date.setOnClickListener(this);

        // initData sends whatever txt_date holds, so the default date has to be set before
        // initData runs at the end of this method.
        String dateString = DateUtils.getTomorrowDate();

        txt_date.setText(dateString);
        shangbao_last_time_tv.setText("明日日期：" + dateString);

        grid_shangbao = (TableLayout) view.findViewById(R.id.grid_shangbao);
        // Lets the three cells of each row share the table width evenly.
        grid_shangbao.setStretchAllColumns(true);

        grid_report_count = (GridView) view.findViewById(R.id.grid_report_count);
        reportCountAdapter = new ReportCountAdapter();
        grid_report_count.setAdapter(reportCountAdapter);
        grid_report_count.setOnItemClickListener(new ReportCountItemClickListener());

        // Must run last, because initData reads txt_date and its reply uses reportCountAdapter;
        // both are only ready once the lines above have run.
        initData();
        return view;
    }

    private void initView() {


        // The table is rebuilt from scratch on every reload, so old rows are removed first instead
        // of being appended to.
        grid_shangbao.removeAllViews();
        int c = 0;
        if (latestAvailMapList != null && !latestAvailMapList.isEmpty()) {
            TableRow row = new TableRow(cysMainActivity);
            for (Map<String, Object> latestAvailMap : latestAvailMapList) {
                String areaName = (String) latestAvailMap.get("areaName");
                String truckCount = latestAvailMap.get("truckCount") + "";
                // A row is added to the table when the next one starts. For four areas: at c=0 the
                // still-empty first row is added, items 0 to 2 fill the second row, at c=3 that
                // row is added, and item 3 starts a third row. The result is one leading empty
                // row, then rows of three.
                if (c % 3 == 0) {
                    grid_shangbao.addView(row, new TableLayout.LayoutParams(WC, WC, 1.0f));
                    row = new TableRow(cysMainActivity);
                }
                c++;
                TextView tv = new TextView(cysMainActivity);
                String newAreaName;
                // A name of seven or more characters is cut to its first five plus a marker, so an
                // eight-character name shows five characters; names of up to six characters are
                // kept whole.
                if (areaName.length() >= 7) {
                    newAreaName = areaName.substring(0, 5) + " ┅ ";
                } else {
                    newAreaName = areaName;
                }

                // Drops the last two characters of the count's text, so "12.0" shows as "12". A
                // count text shorter than two characters makes substring throw.
                String cellHtml = StringUtils.rightPadding(newAreaName, 6) + " <font color=\"#3a87ec\">" + truckCount.substring(0, truckCount.length() - 2) + "</font>";

                tv.setText(Html.fromHtml(cellHtml));
                tv.setSingleLine(true);
                tv.setTextColor(getResources().getColor(R.color.gray_text));
                tv.setTextSize(12);
                tv.setGravity(Gravity.CENTER_VERTICAL);

                tv.setPadding(30, 10, 10, 10);
                // Each cell keeps its own area map and opens ReportCarsLookActivity with it.
                tv.setOnClickListener(new LatestAvailOnCLick(latestAvailMap));

                row.addView(tv);
            }
            // Adds the last, possibly partial row, since the loop only adds a row when the next
            // one begins.
            grid_shangbao.addView(row, new TableLayout.LayoutParams(WC, WC, 1.0f));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 is handled, and data is then expected to carry "reportMap". The
        // merged map is the same object held in reportMapList, so both the grid and a later
        // getAreaList see the change.
        if (resultCode == 100) {
            @SuppressWarnings("unchecked")
            Map<String, Object> result = (Map<String, Object>) data.getSerializableExtra("reportMap");

            Map<String, Object> reportMap = reportMapList.get(openAreaIndex);
            reportMap.putAll(result);
            reportCountAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取可用区域 post
     */
    public void initData() {
        // The request's "arguments" is a list holding the single parameter map, which carries the
        // device data under "deviceFlow".
        BaseParam gpsInParam = new BaseParam();
        Map<String, Object> map = Common.getDeviceParamMap();//拿到 deviceFlow
        gpsInParam.getMapParams().put("deviceFlow", map);
        gpsInParam.getListParams().add(gpsInParam.getMapParams());

        Map<String, Object> params = new HashMap<>();
        params.put("arguments", gpsInParam.getListParams());
        // Uses the same "avaliableDate" key spelling as the body that postData builds.
        params.put("avaliableDate", txt_date.getText().toString().trim());

        OkHttpUtils.post(ConnactionConfig.GET_AREA_DATA, params, new GGCallback<BaseResult>(new GsonParser<>(BaseResult.class)) {
            @Override
            public void onResponse(BaseResult baseResult) {
                // Stays empty unless some result map carries "reportStatus", in which case the
                // status shows 未上报.
                String reportStatus = "";
                List<Map<String, Object>> resultMapList = baseResult.getResults();
                if (CollectionUtils.isNotEmpty(resultMapList)) {
                    // Every result map is checked for every key, so when several maps carry the
                    // same key the last one wins.
                    for (Map<String, Object> map : resultMapList) {
                        if (map.get("reportStatus") != null) {
                            LogUtils.d("获取reportStatus");
                            reportStatus = map.get("reportStatus") + "";
                        }
                        if (StringUtils.isNotEmpty(MapUtils.getString(map, "latestTime"))) {
                            LogUtils.d("获取latestTime");
                            MapUtils.getString(map, "latestTime");
                        }
                        if (map.get("latestAvail") != null) {
                            LogUtils.d("获取latestAvail");
                            // If no map carries "latestAvail", the list from the previous load is
                            // kept and shown again.
                            latestAvailMapList = (List<Map<String, Object>>) map.get("latestAvail");
                        }
                        if (map.get("reportList") != null) {
                            // Cleared only when a "reportList" is present; otherwise the grid
                            // keeps the previous date's reports.
                            reportMapList.clear();
                            reportMapList.addAll((List<Map<String, Object>>) map.get("reportList"));
                            reportCountAdapter.notifyDataSetChanged();
                        }
                    }
                    // Compared as text with "1.0", so the status must arrive in that form; any
                    // other value shows 未上报.
                    if (StringUtils.equals(reportStatus, "1.0")) {
                        shangbao_status_tv.setText("已上报");
                    } else {
                        shangbao_status_tv.setText("未上报");
                    }
                }
                // Runs even when the results are empty, rebuilding the table from whatever
                // latestAvailMapList holds.
                initView();
            }

            @Override
            public void onFailure(IOException e) {
                super.onFailure(e);
                cysMainActivity.closeLoadDialog();
            }
        });
    }

    /**
     * 运力数据上报
     */
    public void postData() {
        cysMainActivity.showLoadingDialogNSecLong(5);
        String deviceParamStr = GsonUtils.toJson(Common.getDeviceParamMap());
        String resultListStr = GsonUtils.toJson(getAreaList());
        String date = txt_date.getText().toString().trim();
        // The JSON is built by hand as
        // {"arguments":[{"deviceFlow":...}],"reportInfo":{"areaList":[...]},"avaliableDate":"yyyyMMdd"},
        // and the date text is placed between the quotes as it is.
        StringBuilder sb = new StringBuilder();
        sb.append("{\"arguments\":[");
        sb.append("{\"deviceFlow\" :").append(deviceParamStr).append("}],");
        sb.append("\"reportInfo\":");
        sb.append("{\"areaList\" :").append(resultListStr).append("},");
        sb.append("\"avaliableDate\":\"").append(date).append("\"}");
        String paramStr = sb.toString();

        OkHttpUtils.post(ConnactionConfig.POST_AREA_DATA, paramStr, new GGCallback<BaseResult>(new GsonParser<>(BaseResult.class)) {
            @Override
            public void onResponse(BaseResult baseResult) {
                // On success the loading dialog stays up while initData reloads the date's data;
                // otherwise the dialog is closed and the server's description is shown.
                if (Common.SUCCESS_CODE.equals(baseResult.getState())) {
                    ToastUtils.showS(MyApplication.context, "运力上报成功");
                    initData();
                } else {
                    cysMainActivity.closeLoadDialog();
                    ToastUtils.showL(getActivity(), baseResult.getStateDescribe());
                }
            }

            @Override
            public void onFailure(IOException e) {
                super.onFailure(e);
                cysMainActivity.closeLoadDialog();
            }
        });
    }

    /**
     * Turns each report map into a new {name, reportTrucks} map. Ids pass through
     * Utils.formatDecimalToStr and names and plates through Utils.getString. An area with no
     * trucks is still sent, with an empty list.
     */
    public List<Map<String, Object>> getAreaList() {
        List<Map<String, Object>> areaList = new ArrayList<>();
        for (Map<String, Object> reportMap : reportMapList) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", Utils.getString(reportMap.get("areaName")));
            List<Map<String, Object>> reportTrucks = new ArrayList<>();
            List<Map<String, Object>> _reportTrucks = (List<Map<String, Object>>) reportMap.get("reportTrucks");
            if (_reportTrucks != null && _reportTrucks.size() > 0) {
                Map<String, Object> _map;
                for (Map<String, Object> reportTruck : _reportTrucks) {
                    _map = new HashMap<>();
                    _map.put("tractorId", Utils.formatDecimalToStr(reportTruck.get("tractorId")));
                    _map.put("tractorLicensePlate", Utils.getString(reportTruck.get("tractorLicensePlate")));
                    _map.put("semitrailerId", Utils.formatDecimalToStr(reportTruck.get("semitrailerId")));
                    _map.put("semitrailerLicensePlate", Utils.getString(reportTruck.get("semitrailerLicensePlate")));
                    _map.put("driverId", Utils.formatDecimalToStr(reportTruck.get("driverId")));
                    _map.put("supercargoId", Utils.formatDecimalToStr(reportTruck.get("supercargoId")));
                    // requireArriveTime is sent only when it has text, so an empty value leaves
                    // the key out of that truck's map.
                    if (!TextUtils.isEmpty(Utils.getString(reportTruck.get("requireArriveTime")))) {
                        _map.put("requireArriveTime", Utils.getString(reportTruck.get("requireArriveTime")));
                    }
                    reportTrucks.add(_map);
                }
            }
            map.put("reportTrucks", reportTrucks);
            areaList.add(map);
        }
        return areaList;
    }

    @Override
    public void refreshContent(boolean needClear) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shangbao_btn_submit://提交
                postData();
                break;
            case R.id.shangbao_txt_date://选择时间
                showDateDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 展示时间选择框
     */
    private void showDateDialog() {
        // The picker starts on the current year and month, with the day set to today's day number
        // plus one.
        Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String mon = "" + (monthOfYear + 1);
                String day = "" + dayOfMonth;
                // monthOfYear counts from zero, so it is raised by one and padded. Month index 2
                // on day 5 gives "03" and "05", and so the text yyyy0305.
                if (monthOfYear < 9) {
                    mon = "0" + mon;
                }
                if (dayOfMonth < 10) {
                    day = "0" + day;
                }
                txt_date.setText("" + year + mon + day);
                // The label changes from 明日日期 to 可用日期 once a date is picked, and the reload sends
                // the new date.
                shangbao_last_time_tv.setText("可用日期：" + year + mon + day);
                initData();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + 1);
        dialog.show();
    }

    /**
     * Reads reportMapList directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class ReportCountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return reportMapList.size();
        }

        @Override
        public Object getItem(int i) {
            return reportMapList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled view keeps its ViewHolder in its tag, so the lookups are only done when a
            // view is first inflated.
            if (contentView == null) {
                contentView = LinearLayout.inflate(cysMainActivity, R.layout.item_grid_report_count, null);
                holder = new ViewHolder();
                holder.tv_area = (TextView) contentView.findViewById(R.id.tv_area);
                holder.tv_truckCount = (TextView) contentView.findViewById(R.id.tv_truckCount);
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }
            Map<String, Object> map = reportMapList.get(position);
            holder.tv_area.setText(Utils.getString(map.get("areaName")));
            // The grid formats counts through Utils.formatDecimalToStr, while the table above
            // trims the last two characters instead.
            holder.tv_truckCount.setText(Utils.formatDecimalToStr(map.get("truckCount")));
            return contentView;
        }

        class ViewHolder {
            TextView tv_area;
            TextView tv_truckCount;
        }
    }

    private class ReportCountItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(cysMainActivity, ReportCarsSelectActivity.class);
            // The cast needs the parsed map to be Serializable; otherwise it throws
            // ClassCastException before the screen opens.
            intent.putExtra("reportMap", (Serializable) reportMapList.get(i));
            startActivityForResult(intent, 10);
            // Set right after the launch, and the result always arrives later, so onActivityResult
            // sees the tapped position. Request code 10 is not checked there.
            openAreaIndex = i;
        }
    }

    private class LatestAvailOnCLick implements View.OnClickListener {

        Map<String, Object> reportMap;

        LatestAvailOnCLick(Map<String, Object> reportMap) {
            this.reportMap = reportMap;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(cysMainActivity, ReportCarsLookActivity.class);
            intent.putExtra("reportMap", (Serializable) reportMap);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is started here and ended in onPause under the same name, so each visible
        // period is counted once.
        MobclickAgent.onPageStart("ShangBaoScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShangBaoScreen");
    }
}
