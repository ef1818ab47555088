/*
 * Shows messages, which are maps with title, content and createTime, in a list that a text filter
 * narrows. The activity's list is held by reference. filterList copies the rows whose title or
 * content contains key into showList, and the count, item and view methods all read showList. The
 * Filter from getFilter only stores the constraint as key and refreshes through the overridden
 * notifyDataSetChanged, which reruns filterList before the list redraws. The activity also serves
 * as the Context for inflating rows.
 */
package com.renvanix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renvanix.activity.MessageActivity;
import com.renvanix.utils.Utils;
import com.dallelin.yunli.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description :消息中心列表，按标题和内容过滤
 */
public class MyMsgAdapter extends BaseAdapter implements Filterable {
    private MessageActivity activity;
    private List<Map<String, Object>> list;
    /**
     * Replaced by a new list on every filterList; row positions index this list, not list, so a
     * clicked position must be looked up through getItem.
     */
    private List<Map<String, Object>> showList;
    private String key = "";

    public MyMsgAdapter(MessageActivity activity, List<Map<String, Object>> list) {
        super();
        this.activity = activity;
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
        MsgViewHolder holder = null;
        if (convertView == null) {
            holder = new MsgViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.my_msg_list_item, null);
            holder.msg_title = (TextView) convertView.findViewById(R.id.msg_title);
            holder.msg_content = (TextView) convertView.findViewById(R.id.msg_content);
            holder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
            convertView.setTag(holder);
        } else {
            holder = (MsgViewHolder) convertView.getTag();
        }
        Map<String, Object> map = showList.get(position);
        holder.msg_title.setText(Utils.getString(map.get("title")));
        holder.msg_content.setText(Utils.getString(map.get("content")));
        // createTime is shown exactly as received, with no formatting here.
        holder.msg_time.setText(Utils.getString(map.get("createTime")));
        return convertView;
    }

    /**
     * The activity refills its list in place; the rows shown are its messages whose title or
     * content holds the last filter text.
     */
    @Override
    public void notifyDataSetChanged() {
        filterList();
        super.notifyDataSetChanged();
    }

    private void filterList() {
        showList = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> map : list) {
            if (Utils.getString(map.get("title")).contains(key)
                    || Utils.getString(map.get("content")).contains(key)) {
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

    class MsgViewHolder {
        TextView msg_title;
        TextView msg_content;
        TextView msg_time;
    }

}
