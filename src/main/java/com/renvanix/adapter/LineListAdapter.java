/*
 * Shows lines, which are maps with name and mile, in a list that a text filter narrows. The
 * caller's list is held by reference. filterList copies the rows whose name contains key into
 * showList, and the count, item and view methods all read showList. The Filter from getFilter only
 * stores the constraint as key and refreshes through the overridden notifyDataSetChanged, which
 * reruns filterList before the list redraws.
 */
package com.renvanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renvanix.utils.Utils;
import com.dallelin.yunli.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description :线路管理列表，按名称过滤
 */
public class LineListAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private List<Map<String, Object>> list;
    /**
     * Replaced by a new list on every filterList and never edited in place; row positions index
     * this list, not list.
     */
    private List<Map<String, Object>> showList;
    private String key = "";

    public LineListAdapter(Context context, List<Map<String, Object>> list) {
        super();
        this.context = context;
        this.list = list;
        // Builds showList now, so getCount has a list before the first notifyDataSetChanged.
        filterList();
    }

    @Override
    public int getCount() {
        return showList.size();
    }

    @Override
    public Object getItem(int position) {
        return showList.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.select_line_list_item, null);
            holder.tv_line_name = (TextView) convertView.findViewById(R.id.tv_line_name);
            holder.tv_line_mile = (TextView) convertView.findViewById(R.id.tv_line_mile);
            // The shared row layout has a select button that this screen hides; this runs only
            // when a row is inflated, because recycled rows keep the button hidden.
            convertView.findViewById(R.id.btn_line_select).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (LineViewHolder) convertView.getTag();
        }
        Map<String, Object> map = showList.get(position);
        holder.tv_line_name.setText(Utils.getString(map.get("name")));
        holder.tv_line_mile.setText("标准重车里程：" + Utils.getString(map.get("mile")) + "km");
        return convertView;
    }

    /**
     * The caller refills its list in place; the rows shown are its lines whose name holds the
     * last filter text.
     */
    @Override
    public void notifyDataSetChanged() {
        filterList();
        super.notifyDataSetChanged();
    }

    private void filterList() {
        showList = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> map : list) {
            if (Utils.getString(map.get("name")).contains(key)) {
                showList.add(map);
            }
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Returns empty results; publishResults ignores them and reads only the
                // constraint, so all the filtering happens there, on the UI thread.
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null constraint is stored as empty text, so contains(key) never receives null.
                key = constraint == null ? "" : constraint.toString();
                notifyDataSetChanged();
            }
        };
    }

    class LineViewHolder {
        TextView tv_line_name;
        TextView tv_line_mile;
    }

}
