/*
 * Shows one area's truck report passed in as the "reportMap" intent extra: the area name and truck
 * count go into two text views, and a grid lists one tractor plate per truck. TruckAdapter reads
 * reportList, which is filled later in the same onCreate, before the grid is first laid out.
 */
package com.renvanix.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvanix.base.BaseActivity;
import com.renvanix.utils.Utils;
import com.dallelin.yunli.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportCarsLookActivity extends BaseActivity {
    /**
     * A copy of the extra's entries, filled once in onCreate.
     */
    private Map<String,Object> reportMap =new HashMap<>();
    /**
     * One map per truck, taken from the report's "reportTrucks" entry.
     */
    private List<Map<String,Object>> reportList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_cars_look);
        TextView tv_area = (TextView) findViewById(R.id.tv_area);
        TextView tv_available_trucks = (TextView) findViewById(R.id.tv_available_trucks);
        GridView gridView = (GridView) findViewById(R.id.gridView);
        TruckAdapter adapter = new TruckAdapter();
        gridView.setAdapter(adapter);
        reportMap.putAll((Map<String,Object>)getIntent().getSerializableExtra("reportMap"));
        // reportTrucks is cast to a list of maps, with one map per truck.
        reportList.addAll((List<Map<String,Object>>)reportMap.get("reportTrucks"));

        tv_area.setText(Utils.getString(reportMap.get("areaName")));
        tv_available_trucks.setText("可用车辆："+Utils.formatDecimalToStr(reportMap.get("truckCount")));
    }

    /**
     * The View parameter gives this method the signature that an XML onClick handler needs.
     */
    public void back(View v){
        this.finish();
    }
    private class TruckAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return reportList.size();
        }

        @Override
        public Object getItem(int i) {
            return reportList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A cell is inflated only when there is no recycled view; its holder is stored in the
            // tag so that recycled cells skip findViewById.
            if (convertView==null){
                convertView = LinearLayout.inflate(ReportCarsLookActivity.this,R.layout.item_grid_report_carslook,null);
                holder = new ViewHolder();
                holder.tv_truckno = (TextView) convertView.findViewById(R.id.tv_truckno);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String,Object> map = reportList.get(position);
            // Each cell shows only the tractorLicensePlate value, passed through Utils.getString.
            holder.tv_truckno.setText(Utils.getString(map.get("tractorLicensePlate")));
            return convertView;
        }
        private class ViewHolder{
            TextView tv_truckno;
        }
    }
}
