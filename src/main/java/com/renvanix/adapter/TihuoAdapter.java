/*
 * Shows current pickup orders as rows with source, pickup number, loading end time and a status
 * label. getView inflates a row once, caches its views in a holder tag, and fills them from the
 * CurrentTihuo at that position. Status codes map to labels through a fixed switch.
 */
package com.renvanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvanix.entity.CurrentTihuo;
import com.dallelin.yunli.R;

import java.util.List;

public class TihuoAdapter extends BaseAdapter {
	/**
	 * Held by reference and never replaced here; it must not be null.
	 */
	private List<CurrentTihuo> list;
	private Context context; 
	
	public TihuoAdapter(Context context,List<CurrentTihuo> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public CurrentTihuo getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder holder = null;
		if (convertView == null) {
			holder = new OrderViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.order_item_tihuo, null);
			holder.qiyuandi = (TextView) convertView.findViewById(R.id.order_list_item_xianlu);
			holder.tihuonum = (TextView) convertView.findViewById(R.id.order_list_order_orderid);
			holder.time = (TextView) convertView.findViewById(R.id.order_list_item_time);
			holder.status = (TextView) convertView.findViewById(R.id.order_list_item_stutes);
			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}
		
		CurrentTihuo transportTask = getItem(position);
		holder.qiyuandi.setText("气源地："+transportTask.getSourceName());
		holder.tihuonum.setText("提货单号："+transportTask.getLadingNo());
		// The loading end time is shown as stored, with no formatting.
		holder.time.setText(transportTask.getLoadingEndTime());

		// A null status throws NullPointerException, and a code that matches no case leaves the
		// previous label on a recycled row.
		switch (transportTask.getStatus()) {
		case "SUBMITED":
			holder.status.setText("待派车");
			break;
		case "DISPATCHED":
			holder.status.setText("待装车");
			break;
		case "LOADED":
			holder.status.setText("待关联");
			break;
		case "ASSOCIATED":
			holder.status.setText("已关联");
			break;
		case "UNLOADED":
			holder.status.setText("待对账");
			break;
		case "CANCELED":
			holder.status.setText("已取消");
			break;
		case "FINISHED":
			holder.status.setText("已完成");
			break;
		case "DELETED":
			holder.status.setText("已删除");
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Cached child views of one pickup row, kept as the row's tag.
	 */
	class OrderViewHolder {
		TextView qiyuandi;
		TextView status;
		TextView time;
		TextView tihuonum;
	}
}
