/*
 * Lists standard routes inside SelectLinesActivity as rows with a name, a "km" mileage line and a
 * select button. Each row is a map read through Utils.getString under the keys "name", "mile" and
 * "id". Pressing select hides the soft keyboard, returns route name, id and mileage with result
 * code 4447, and finishes the activity. refreshData swaps the list and redraws.
 */
package com.renvanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.renvanix.activity.SelectLinesActivity;
import com.renvanix.utils.Utils;
import com.dallelin.yunli.R;

import java.util.List;
import java.util.Map;

/**
 * @Description :选择标准线路
 */
public class SelectLineAdapter extends BaseAdapter {
    private SelectLinesActivity activity;
    private List<Map<String, Object>> list;

    public SelectLineAdapter(SelectLinesActivity activity, List<Map<String, Object>> list) {
        super();
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the raw map as Object; getView reads the list directly instead of going through
     * this.
     */
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LineViewHolder holder = null;
        if (convertView == null) {
            holder = new LineViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.select_line_list_item, null);
            holder.tv_line_name = (TextView) convertView.findViewById(R.id.tv_line_name);
            holder.tv_line_mile = (TextView) convertView.findViewById(R.id.tv_line_mile);
            holder.btn_line_select = (Button) convertView.findViewById(R.id.btn_line_select);
            convertView.setTag(holder);
        } else {
            holder = (LineViewHolder) convertView.getTag();
        }
        // Final so the click listener reads the map of this exact position, even after the row is
        // later recycled for another position.
        final Map<String, Object> map = list.get(position);
        holder.tv_line_name.setText(Utils.getString(map.get("name")));
        holder.tv_line_mile.setText("标准重车里程：" + Utils.getString(map.get("mile")) + "km");
        holder.btn_line_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyboard hiding is skipped when the window has no decor view yet.
                View view = activity.getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent data = new Intent();
                data.putExtra("standardRouteName", Utils.getString(map.get("name")));
                data.putExtra("standardRouteId", Utils.getString(map.get("id")));
                data.putExtra("standardMileage", Utils.getString(map.get("mile")));
                // The caller tells this route result apart by code 4447.
                activity.setResult(4447, data);
                activity.finish();
            }
        });

        return convertView;
    }

    /**
     * Keeps the passed list by reference; null makes the next getCount throw.
     */
    public void refreshData(List<Map<String, Object>> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Cached child views of one route row.
     */
    class LineViewHolder {
        TextView tv_line_name;
        TextView tv_line_mile;
        Button btn_line_select;
    }

}
