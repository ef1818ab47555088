/*
 * Lets the user choose which of the provider's tractor units to report for one area, and give each
 * chosen unit a semitrailer, a driver, a supercargo and, in the 舟山 area, an expected arrival time.
 * onCreate copies the caller's reportMap and then starts a chain of two GET requests: the truck
 * list fills resultMapList, and after it the relations list fills empty assignments. Each row is a
 * server map that this screen extends with "_"-prefixed keys, which hold the check state and the
 * chosen values. Picker screens started from a row report back through onActivityResult, which
 * uses semitrailerDriverIndex to find that row. commit turns the checked rows into reportTrucks
 * and returns the updated reportMap with result code 100.
 */
package com.renvanix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.dialog.DateAndTime;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.DateUtils;
import com.renvanix.utils.DialogUtils;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.ToastUtils;
import com.renvanix.utils.Utils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportCarsSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Draws resultMapList, so every change to a row map must be followed by notifyDataSetChanged
     * to show on screen.
     */
    private TruckAdapter adapter;
    private TextView tv_available_trucks;
    /**
     * One map per truck from the server, plus local "_" keys such as _itemCheckedStatus
     * ("true"/"false"), _driverId and _requireArriveTime; commit reads only rows whose status is
     * "true".
     */
    private List<Map<String, Object>> resultMapList = new ArrayList<>();
    /**
     * Position of the row that last opened a picker or the time dialog; -1 until a row is tapped,
     * and onActivityResult does nothing while it is -1.
     */
    private int semitrailerDriverIndex = -1;
    /**
     * Working copy of the caller's report; commit overwrites truckCount and reportTrucks here and
     * sends it back.
     */
    private Map<String, Object> reportMap = new HashMap<>();
    /**
     * Truck assignments saved by an earlier commit, keyed by tractorId; used only to prefill rows
     * after the list loads.
     */
    private List<Map<String, Object>> reportTrucks = new ArrayList<>();
    /**
     * Count shown as available cars. It starts from the incoming truckCount, not from the number
     * of checked rows, and then moves by one per row toggle or jumps with the select-all box.
     */
    private int availCount = 0;
    /**
     * True when the area name contains "舟山"; it switches on truck filtering, the required
     * supercargo and time, the hint colours and the time column.
     */
    private boolean isZsArea = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_report_cars);

        tv_available_trucks = (TextView) findViewById(R.id.tv_available_trucks);
        final CheckBox cb_select = (CheckBox) findViewById(R.id.cb_select);
        final ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new TruckAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Copies the entries of the passed map, so the key updates made in commit change this map
        // rather than the caller's.
        reportMap.putAll((Map<? extends String, ?>) getIntent().getSerializableExtra("reportMap"));
        if (reportMap != null) {
            String areaName = Utils.getString(reportMap.get("areaName"));
            isZsArea = areaName.contains("舟山");
            cb_select.setText(areaName);
            // Example: truckCount 3 in the extra gives the label the avail_cars text followed by
            // 3, before any row is loaded.
            availCount = Utils.formatDecimalToInt(reportMap.get("truckCount"));
            tv_available_trucks.setText(getString(R.string.avail_cars) + availCount);
            // This list holds maps in the shape commit builds (tractorId, semitrailerId, driverId,
            // …), and getCheTouList matches them against rows.
            reportTrucks.addAll((Collection<? extends Map<String, Object>>) reportMap.get("reportTrucks"));
        }
        cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Before the list loads, or when it is empty, the box changes nothing, including
                // the count.
                if (resultMapList.size() > 0) {
                    for (Map<String, Object> map : resultMapList) {
                        map.put("_itemCheckedStatus", String.valueOf(b));
                    }
                    adapter.notifyDataSetChanged();

                    // Select-all sets the count to the row total, for example 5 rows gives 5, and
                    // clearing it gives 0, whatever the count was before.
                    availCount = b ? resultMapList.size() : 0;
                    tv_available_trucks.setText(getString(R.string.avail_cars) + availCount);
                }
            }
        });
        // Loading starts here; findTruckRelations runs only after this request succeeds with at
        // least one row.
        getCheTouList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The index picks the row whose label was tapped; it is kept after use, so a later result
        // without a new tap still goes to the same row.
        if (semitrailerDriverIndex != -1) {
            final Map<String, Object> map = resultMapList.get(semitrailerDriverIndex);
            // 4444 comes back from the driver/supercargo picker with driverId/driverName extras;
            // request code 12 means the supercargo label opened it, and any other code is handled
            // as a driver.
            if (resultCode == 4444) {  //Driver Or Supercargo
                Bundle extras = data.getExtras();
                String driverId = Utils.getString(extras.get("driverId"));
                String driverName = Utils.getString(extras.get("driverName"));
                if (requestCode == 12) { //supercargo
                    // One person may be supercargo on only one row: the loop clears that id on
                    // every row first, the target included, then sets it on the target. Example:
                    // supercargo S on row 0 picked again for row 2 leaves row 0 empty and row 2
                    // holding S.
                    for (Map<String, Object> m : resultMapList) {
                        if (driverId.equals(Utils.getString(m.get("_supercargoId")))) {
                            m.put("_supercargoId", "");
                            m.put("_supercargoName", "");
                        }
                    }
                    map.put("_supercargoId", driverId);
                    map.put("_supercargoName", driverName);
                } else {  //driver
                    // Same one-row rule for drivers, matched on _driverId.
                    for (Map<String, Object> m : resultMapList) {
                        if (driverId.equals(Utils.getString(m.get("_driverId")))) {
                            m.put("_driverId", "");
                            m.put("_driverName", "");
                        }
                    }
                    map.put("_driverId", driverId);
                    map.put("_driverName", driverName);
                }
                adapter.notifyDataSetChanged();
            } else if (resultCode == 4445) {  //semitrailer
                Bundle extras = data.getExtras();
                String semitrailerId = Utils.getString(extras.get("key"));
                String semitrailerLicensePlate = Utils.getString(extras.get("value"));
                for (Map<String, Object> m : resultMapList) {
                    if (semitrailerId.equals(Utils.getString(m.get("_semitrailerId")))) {
                        m.put("_semitrailerId", "");
                        m.put("_semitrailerLicensePlate", "");
                    }
                }
                map.put("_semitrailerId", semitrailerId);
                map.put("_semitrailerLicensePlate", semitrailerLicensePlate);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void getCheTouList() {
        // The loading dialog stays open across both requests; it closes on failure, on an empty
        // list, or when findTruckRelations finishes.
        showLoadingDialog();
        OkHttpUtils.get(ConnactionConfig.GET_PROVIDER_TRUCK_LIST, true, new GGCallback<BaseResult>(new GsonParser<>(BaseResult.class)) {
            @Override
            public void onResponse(BaseResult baseResult) {
                if (baseResult.getData() != null) {
                    List<Map<String, Object>> data = (List<Map<String, Object>>) baseResult.getData();
                    // Outside the 舟山 area every truck is listed; inside it only trucks whose
                    // nested truckInfo has zsStatus "APPLYED" are listed.
                    if (!isZsArea) {
                        resultMapList.addAll(data);
                    } else {
                        Map<String, Object> truckInfo;
                        for (Map<String, Object> m : data) {
                            truckInfo = (Map<String, Object>) m.get("truckInfo");
                            if (Utils.getString(truckInfo.get("zsStatus")).equals("APPLYED"))
                                resultMapList.add(m);
                        }
                    }
                }
                //解析相对应车辆的车头车牌、司机押运员信息
                if (resultMapList != null && resultMapList.size() > 0) {
                    if (reportTrucks != null && reportTrucks.size() > 0) {
                        // For each saved truck, the first row whose id equals its tractorId gets
                        // the saved assignment and is marked checked; the break stops after that
                        // first match.
                        for (Map<String, Object> savedTruck : reportTrucks) {
                            for (Map<String, Object> truck : resultMapList) {
                                if (Utils.getString(savedTruck.get("tractorId")).equals(Utils.getString(truck.get("id")))) {
                                    truck.put("_semitrailerId", Utils.getString(savedTruck.get("semitrailerId")));
                                    truck.put("_semitrailerLicensePlate", Utils.getString(savedTruck.get("semitrailerLicensePlate")));
                                    truck.put("_driverId", Utils.getString(savedTruck.get("driverId")));
                                    truck.put("_driverName", Utils.getString(savedTruck.get("driverName")));
                                    truck.put("_supercargoId", Utils.getString(savedTruck.get("supercargoId")));
                                    truck.put("_supercargoName", Utils.getString(savedTruck.get("supercargoName")));
                                    String appTimeStr = "";
                                    try {
                                        // A saved time arrives as a Double of epoch milliseconds,
                                        // the form commit writes and the one Gson uses for untyped
                                        // numbers. When commit stored "" because no time was set,
                                        // the cast throws, the catch swallows it, and the row
                                        // shows an empty time.
                                        long mill = Math.round((double) savedTruck.get("requireArriveTime"));
                                        appTimeStr = DateUtils.mill2date(mill);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    truck.put("_requireArriveTime", appTimeStr);
                                    truck.put("_itemCheckedStatus", "true");
                                    break;
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Rows are shown with the saved values first; the relations call then fills
                    // only the fields still empty.
                    findTruckRelations();
                } else {
                    closeLoadDialog();
                    ToastUtils.showL(MyApplication.context, "车辆列表为空");
                }
            }

            @Override
            public void onFailure(IOException e) {
                closeLoadDialog();
                Log.w("yunliHttp", e);
                ToastUtils.showL(MyApplication.context, "车辆获取失败");
            }
        });
    }

    /**
     * 获取车牌信息对应关系列表
     */
    private void findTruckRelations() {
        OkHttpUtils.get(ConnactionConfig.FINDTRUCKRELATIONS, true, new GGCallback<BaseResult>(new GsonParser<>(BaseResult.class)) {
            @Override
            public void onResponse(BaseResult baseResult) {
                // Closes the dialog opened by getCheTouList, whether or not relations data
                // arrived.
                closeLoadDialog();
                List<Map<String, Object>> dataList = (List<Map<String, Object>>) baseResult.getData();
                if (dataList != null && dataList.size() > 0) {
                    String tractorId, driverName, driverId, supercargoName, supercargoId, semitrailerId, semitrailerLicensePlate;
                    for (Map<String, Object> data : dataList) {
                        tractorId = Utils.getString(data.get("tractorId"));
                        driverName = Utils.getString(data.get("driverName"));
                        driverId = Utils.getString(data.get("driverId"));
                        supercargoName = Utils.getString(data.get("supercargoName"));
                        supercargoId = Utils.getString(data.get("supercargoId"));
                        semitrailerId = Utils.getString(data.get("semitrailerId"));
                        semitrailerLicensePlate = Utils.getString(data.get("semitrailerLicensePlate"));
                        // Relations with neither a driver nor a semitrailer add nothing and are
                        // skipped; a relation with only one of them still fills the other fields
                        // with whatever it holds.
                        if (TextUtils.isEmpty(driverId) && TextUtils.isEmpty(semitrailerId)) continue;
                        for (Map<String, Object> truck : resultMapList) {
                            if (tractorId.equals(Utils.getString(truck.get("id")))) {
                                // Each field is filled only while empty, so saved and user-picked
                                // values take precedence over the server's default pairing; a
                                // relation may set an empty semitrailer that a later relation for
                                // the same tractor then fills.
                                if (TextUtils.isEmpty(Utils.getString(truck.get("_semitrailerId")))) {
                                    truck.put("_semitrailerLicensePlate", semitrailerLicensePlate);
                                    truck.put("_semitrailerId", semitrailerId);
                                }
                                if (TextUtils.isEmpty(Utils.getString(truck.get("_driverId")))) {
                                    truck.put("_driverId", driverId);
                                    truck.put("_driverName", driverName);
                                }
                                if (TextUtils.isEmpty(Utils.getString(truck.get("_supercargoId")))) {
                                    truck.put("_supercargoId", supercargoId);
                                    truck.put("_supercargoName", supercargoName);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(IOException e) {
                closeLoadDialog();
                Log.w("yunliHttp", e);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
        Map<String, Object> map = resultMapList.get(i);
        // Toggles one row and moves the count by one, with no bound. Example: a count seeded at 3
        // with no rows checked goes to 4 after one tap.
        if ("true".equals(Utils.getString(map.get("_itemCheckedStatus")))) {
            map.put("_itemCheckedStatus", "false");
            --availCount;
        } else {
            map.put("_itemCheckedStatus", "true");
            ++availCount;
        }
        tv_available_trucks.setText(getString(R.string.avail_cars) + availCount);
        adapter.notifyDataSetChanged();
    }

    private class TruckAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return resultMapList.size();
        }

        @Override
        public Object getItem(int i) {
            return resultMapList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                // A new row view and holder are built only when the ListView has no recycled view
                // to reuse; otherwise the holder comes from the tag.
                view = LinearLayout.inflate(ReportCarsSelectActivity.this, R.layout.item_list_report_cars, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_check = (ImageView) view.findViewById(R.id.iv_check);
                viewHolder.tv_cheTou = (TextView) view.findViewById(R.id.tv_report_chetou);
                viewHolder.tv_chePai = (TextView) view.findViewById(R.id.tv_report_chepai);
                viewHolder.tv_driver = (TextView) view.findViewById(R.id.tv_report_driver);
                viewHolder.tv_supercargo = (TextView) view.findViewById(R.id.tv_report_supercargo);
                viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_report_time);
                viewHolder.layout_time = (LinearLayout) view.findViewById(R.id.layout_time);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final Map<String, Object> map = resultMapList.get(position);
            viewHolder.tv_cheTou.setText(Utils.getString(map.get("name")));
            viewHolder.tv_chePai.setText(Utils.getString(map.get("_semitrailerLicensePlate")));
            viewHolder.tv_driver.setText(Utils.getString(map.get("_driverName")));
            viewHolder.tv_supercargo.setText(Utils.getString(map.get("_supercargoName")));
            viewHolder.tv_time.setText(Utils.getString(map.get("_requireArriveTime")));
            // Listeners are set again on every bind, so they capture this row's position and map
            // even after the view is recycled; request codes 10, 11 and 12 are how
            // onActivityResult tells the three pickers apart.
            viewHolder.tv_chePai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    semitrailerDriverIndex = position;
                    Intent intent = new Intent(ReportCarsSelectActivity.this, SelectChepaiAttrActivity.class);
                    intent.putExtra("isZsArea", isZsArea);
                    startActivityForResult(intent, 10);
                }
            });
            viewHolder.tv_driver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    semitrailerDriverIndex = position;
                    Intent intent = new Intent(ReportCarsSelectActivity.this, SelectPaiChengAttrActivity.class);
                    intent.putExtra("isZsArea", isZsArea);
                    startActivityForResult(intent, 11);
                }
            });
            viewHolder.tv_supercargo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    semitrailerDriverIndex = position;
                    Intent intent = new Intent(ReportCarsSelectActivity.this, SelectPaiChengAttrActivity.class);
                    intent.putExtra("isZsArea", isZsArea);
                    intent.putExtra("type", "supercargo");
                    startActivityForResult(intent, 12);
                }
            });
            // The time is handled entirely here rather than through onActivityResult, and the
            // dialog callback writes straight into this row's map.
            viewHolder.tv_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    semitrailerDriverIndex = position;
                    DialogUtils.showDateAndTimeDialog(ReportCarsSelectActivity.this, new DateAndTime.OnTimeGetter() {
                        @Override
                        public void getDateTime(String dStr) {
                            // The dialog string carries no seconds, so ":00" is added before
                            // parsing; a time earlier than now is refused with a toast and the row
                            // keeps its old value.
                            long mill = DateUtils.date2mill(dStr + ":00");
                            if (mill < System.currentTimeMillis()) {
                                ToastUtils.showS(ReportCarsSelectActivity.this, "预计到达时间应晚于当前时间");
                            } else {
                                map.put("_requireArriveTime", dStr);
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
            // On checked rows, the hints of the fields commit requires turn red; the supercargo
            // hint turns red only in the 舟山 area, which matches the validation rules.
            if (Utils.getString(map.get("_itemCheckedStatus")).equals("true")) {
                viewHolder.iv_check.setImageResource(R.drawable.cb_s);
                viewHolder.tv_chePai.setHintTextColor(Color.parseColor("#ff3b67"));
                viewHolder.tv_driver.setHintTextColor(Color.parseColor("#ff3b67"));
                viewHolder.tv_time.setHintTextColor(Color.parseColor("#ff3b67"));
                if (isZsArea)
                    viewHolder.tv_supercargo.setHintTextColor(Color.parseColor("#ff3b67"));
                else
                    viewHolder.tv_supercargo.setHintTextColor(Color.parseColor("#b3b3b3"));
            } else {
                viewHolder.iv_check.setImageResource(R.drawable.cb_n);
                viewHolder.tv_chePai.setHintTextColor(Color.parseColor("#b3b3b3"));
                viewHolder.tv_driver.setHintTextColor(Color.parseColor("#b3b3b3"));
                viewHolder.tv_supercargo.setHintTextColor(Color.parseColor("#b3b3b3"));
                viewHolder.tv_time.setHintTextColor(Color.parseColor("#b3b3b3"));
            }
            // The arrival-time row is shown only in the 舟山 area, because only there is a time
            // required and sent.
            if (isZsArea)
                viewHolder.layout_time.setVisibility(View.VISIBLE);
            else
                viewHolder.layout_time.setVisibility(View.GONE);
            return view;
        }

        private class ViewHolder {
            ImageView iv_check;
            TextView tv_cheTou;
            TextView tv_chePai;
            TextView tv_driver;
            TextView tv_supercargo;
            TextView tv_time;
            LinearLayout layout_time;
        }
    }

    public void commit(View view) {
        // Nothing is returned to the caller while no trucks are loaded; the screen stays open.
        if (resultMapList == null || resultMapList.size() <= 0) {
            return;
        }
        // 检测必填项
        boolean ifNeedFix = false;
        // Only checked rows are validated, and the loop stops at the first incomplete one. In the
        // 舟山 area semitrailer, driver, supercargo and time are all required; elsewhere only
        // semitrailer and driver are required.
        for (int i = 0; i < resultMapList.size(); i++) {
            Map<String, Object> m = resultMapList.get(i);
            if ("true".equals(Utils.getString(m.get("_itemCheckedStatus")))) {
                if (isZsArea) {
                    if (TextUtils.isEmpty(Utils.getString(m.get("_semitrailerId"))) || TextUtils.isEmpty(Utils.getString(m.get("_driverId"))) || TextUtils.isEmpty(Utils.getString(m.get("_supercargoId"))) || TextUtils.isEmpty(Utils.getString(m.get("_requireArriveTime")))) {
                        ifNeedFix = true;
                        break;
                    }
                } else {
                    if (TextUtils.isEmpty(Utils.getString(m.get("_semitrailerId"))) || TextUtils.isEmpty(Utils.getString(m.get("_driverId")))) {
                        ifNeedFix = true;
                        break;
                    }
                }
            }
        }
        if (ifNeedFix) {
            ToastUtils.showS(this, "请完善必填信息");
            return;
        }
        // This local list shadows the field; it is built fresh from the checked rows only and
        // replaces the earlier saved list in reportMap.
        List<Map<String, Object>> reportTrucks = new ArrayList<>();
        Map<String, Object> m;
        for (Map<String, Object> map : resultMapList) {
            if ("true".equals(Utils.getString(map.get("_itemCheckedStatus")))) {
                m = new HashMap<>();
                m.put("tractorId", Utils.getString(map.get("id")));
                m.put("tractorLicensePlate", Utils.getString(map.get("name")));
                m.put("semitrailerId", Utils.getString(map.get("_semitrailerId")));
                m.put("semitrailerLicensePlate", Utils.getString(map.get("_semitrailerLicensePlate")));
                m.put("driverId", Utils.getString(map.get("_driverId")));
                m.put("driverName", Utils.getString(map.get("_driverName")));
                m.put("supercargoId", Utils.getString(map.get("_supercargoId")));
                m.put("supercargoName", Utils.getString(map.get("_supercargoName")));
                // The displayed time string is turned back into milliseconds stored as a double,
                // or "" when unset; getCheTouList expects exactly these two forms when it
                // prefills.
                m.put("requireArriveTime", TextUtils.isEmpty(Utils.getString(map.get("_requireArriveTime"))) ? "" : (double) DateUtils.date2mill(map.get("_requireArriveTime") + ":00"));
                reportTrucks.add(m);
            }
        }
        // truckCount takes the counter value, which can differ from reportTrucks.size(), because
        // the counter was seeded from the incoming report.
        this.reportMap.put("truckCount", availCount);
        this.reportMap.put("reportTrucks", reportTrucks);
        Intent intent = new Intent();
        intent.putExtra("reportMap", (Serializable) reportMap);
        // The caller receives the updated reportMap under result code 100.
        setResult(100, intent);
        finish();
    }

    /**
     * Closes without setting a result, so the caller gets no reportMap and its earlier report
     * stays as it was.
     */
    public void cancle(View view) {
        finish();
    }
}
