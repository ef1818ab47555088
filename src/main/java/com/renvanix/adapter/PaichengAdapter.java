/*
 * Lists drivers inside SelectPaiChengAttrActivity, each row showing name and mobile with a select
 * button and an optional map icon. Pressing select hides the soft keyboard, returns the driver's
 * id, name, phone and truck head and trailer ids and numbers to the caller with result code 4444,
 * and finishes the activity. The map icon shows only when both coordinates are present, and
 * tapping it opens DriverMapActivity for that driver. setIsZsArea switches on coloring of names by
 * certificate status, and refreshData replaces the driver list and triggers a redraw.
 */
package com.renvanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.renvanix.activity.DriverMapActivity;
import com.renvanix.activity.SelectPaiChengAttrActivity;
import com.renvanix.entity.Driver;
import com.dallelin.yunli.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 司机排程列表
 */
public class PaichengAdapter extends BaseAdapter {
    private SelectPaiChengAttrActivity activity;
    private List<Driver> list = new ArrayList<Driver>();
    /**
     * Defaults to false. Setting it doesn't notify the list, so rows already on screen keep their
     * color until they are bound again.
     */
    private boolean isZsArea;

    public PaichengAdapter(SelectPaiChengAttrActivity activity, List<Driver> list) {
        super();
        this.activity = activity;
        this.list = list;
    }

    public void setIsZsArea(boolean isZsArea) {
        this.isZsArea = isZsArea;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Driver getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaichengViewHolder holder = null;
        if (convertView == null) {
            holder = new PaichengViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.select_driver_list_item, null);
            holder.driverNameTV = (TextView) convertView.findViewById(R.id.driver_name_tv);
            holder.driverMobileTV = (TextView) convertView.findViewById(R.id.driver_mobile_tv);
            holder.driverMapIV = (ImageView) convertView.findViewById(R.id.driver_map_iv);
            holder.driverSelectBtn = (Button) convertView.findViewById(R.id.driver_select_btn);
            convertView.setTag(holder);
        } else {
            holder = (PaichengViewHolder) convertView.getTag();
        }
        // Final so both click listeners can capture it; the listeners are set again on every bind,
        // so a recycled row's button always acts on the driver now shown.
        final Driver driver = getItem(position);
        holder.driverNameTV.setText(driver.getName());
        holder.driverMobileTV.setText(driver.getMobile());
        holder.driverSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // peekDecorView gives null when the window has no decor view yet, and then the
                // keyboard step is skipped.
                View view = activity.getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                
                Intent data = new Intent();
                data.putExtra("driverName", driver.getName());
                data.putExtra("driverPhone", driver.getMobile());
                data.putExtra("driverId", driver.getKeyId());
                data.putExtra("truckPaiId", driver.getTruckPaiId());
                data.putExtra("truckPaiNo", driver.getTruckPaiNo());
                data.putExtra("truckTouId", driver.getTruckTouId());
                data.putExtra("truckTouNo", driver.getTruckTouNo());
                
                // The calling activity has to check result code 4444 to read these extras.
                activity.setResult(4444, data);
                activity.finish();
            }
        });
        // The map icon needs both longitude and latitude to be non-empty; either one missing hides
        // it.
        if(StringUtils.isNotEmpty(driver.getLongitude()) && StringUtils.isNotEmpty(driver.getLatitude())) {
            holder.driverMapIV.setVisibility(View.VISIBLE);
        } else {
        	holder.driverMapIV.setVisibility(View.GONE);
        }

        if (isZsArea) {
            // Only here does the certificate status matter, and a null status throws
            // NullPointerException. A driver whose certificate will expire gets the highlight
            // color.
            if (driver.getCertificateStatus().equals("CERTIFICATEWILLEXPIRE")) {
                holder.driverNameTV.setTextColor(Color.parseColor("#f3c72d"));
            } else {
                holder.driverNameTV.setTextColor(Color.parseColor("#333333"));
            }
        } else {
            // The default color is set in every other case so a recycled row doesn't keep a
            // highlight from an earlier driver.
            holder.driverNameTV.setTextColor(Color.parseColor("#333333"));
        }

        holder.driverMapIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DriverMapActivity.class);
                intent.putExtra("driverId", driver.getKeyId());
                intent.putExtra("driverName", driver.getName());
                intent.putExtra("latitude", driver.getLatitude());
                intent.putExtra("longitude", driver.getLongitude());
                intent.putExtra("address", driver.getAddress());
                intent.putExtra("mobile", driver.getMobile());
                intent.putExtra("state", driver.getState());
                // hideSearch is passed as the string "true", not as a boolean extra.
                intent.putExtra("hideSearch", "true");
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Stores the given list itself, not a copy, then redraws.
     */
    public void refreshData(List<Driver> driverList) {
        this.list = driverList;
        notifyDataSetChanged();
    }

    /**
     * Cached child views of one driver row, kept as the row's tag.
     */
    class PaichengViewHolder {
        TextView driverNameTV;
        TextView driverMobileTV;
        ImageView driverMapIV;
        Button driverSelectBtn;
    }
}
