/*
 * Shows a list of map records as rows inside MyLuckyActivity: an activity title, an order number,
 * a timestamp, a "￥" amount and an audit-status label. getView inflates a row once and caches its
 * child views in a MyLuckyHolder kept as the row's tag, so recycled rows skip the view lookups.
 * refreshData swaps in a new list and asks the list view to redraw, and getCount and getItem read
 * whichever list is current at that moment.
 */
package com.renvanix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.renvanix.activity.MyLuckyActivity;
import com.dallelin.yunli.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyLuckyAdapter extends BaseAdapter {
	private MyLuckyActivity myLuckyActivity;
	/**
	 * The empty list set here is replaced by the constructor's argument, so passing null makes
	 * getCount throw a NullPointerException.
	 */
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	public MyLuckyAdapter(MyLuckyActivity myLuckyActivity, 
			List<Map<String,Object>> list) {
		super();
		this.myLuckyActivity = myLuckyActivity;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Map<String, Object> getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the adapter offers no stable per-row ids.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyLuckyHolder holder = null;
		if (convertView == null) {
			holder = new MyLuckyHolder();
			convertView = LayoutInflater.from(myLuckyActivity).inflate(R.layout.mylucky_list_item, null);
			holder.activeTitle = (TextView) convertView.findViewById(R.id.lucky_title);
			holder.orderTime = (TextView) convertView.findViewById(R.id.lucky_time);
			holder.luckyNum = (TextView) convertView.findViewById(R.id.lucky_num);
			holder.status = (TextView) convertView.findViewById(R.id.lucky_status);
			holder.expiryDate = (TextView) convertView.findViewById(R.id.lucky_expiry);
			holder.lucky_num_iv = (ImageView) convertView.findViewById(R.id.lucky_num_iv);
			convertView.setTag(holder);
		} else {
			holder = (MyLuckyHolder) convertView.getTag();
		}
		Map<String,Object> item = getItem(position);
		//活动名称
		holder.activeTitle.setText((String)item.get("operName"));
		
		// Each value is cast to String, so a map entry of another type throws ClassCastException
		// while binding.
		String auditState = (String)item.get("auditState");
		String auditFlag = (String)item.get("auditFlag");
		String auditComment = (String)item.get("auditComment");
		// The amount turns gray only for state "2", the state labelled as not approved below;
		// every other state, including null, gets the yellow color.
		if (StringUtils.equals("2", auditState)) {
			holder.luckyNum.setTextColor(myLuckyActivity.getResources().getColor(R.color.gray_text));
		} else {
			holder.luckyNum.setTextColor(myLuckyActivity.getResources().getColor(R.color.yellow_button2));
		}
		// A non-empty auditComment wins over the state label: state "3" with comment "x" shows
		// "x".
		if(StringUtils.isNotEmpty(auditComment)){
			holder.status.setText(auditComment);
		}else {
			// The label is cleared first because a recycled row still holds the previous item's
			// text; an empty or unlisted state such as "6" leaves it blank.
			holder.status.setText("");
			if (StringUtils.isNotEmpty(auditState)) {
				if (StringUtils.equals("1", auditState)) {
					holder.status.setText("待审核");
				} else if (StringUtils.equals("2", auditState)) {
					holder.status.setText("审核未通过");
				} else if (StringUtils.equals("3", auditState)) {
					holder.status.setText("审核通过");
				} else if (StringUtils.equals("4", auditState)) {
					holder.status.setText("已申请提现");
				} else if (StringUtils.equals("5", auditState)) {
					holder.status.setText("已完成");
				}
			}
		}
		
		//运单编号
		holder.expiryDate.setText((String)item.get("ordNo"));
		//创建时间
		holder.orderTime.setText((String)item.get("timeStamp"));
		//红包金额 
		String redAmt = (String)item.get("redAmt");
			// Visibility is set on every bind so a recycled row can't keep an earlier state; a
			// null redAmt concatenates to "￥null".
			holder.lucky_num_iv.setVisibility(View.GONE);
			holder.luckyNum.setVisibility(View.VISIBLE);
			holder.luckyNum.setText("￥"+ redAmt);
		return convertView;
	}
	
	/**
	 * Cached child views of one row, created once per inflated row and reused through the view's
	 * tag.
	 */
	class MyLuckyHolder {
		TextView luckyOrder;
		TextView creditsObtain;
		TextView expiryDate;
		TextView activeTitle;
		TextView orderTime;
		TextView luckyNum;
		TextView status;
		ImageView lucky_num_iv;
	}
	
	/**
	 * Keeps a reference to the given list rather than a copy, so later changes to it show up after
	 * the next redraw.
	 */
	public void refreshData(List<Map<String, Object>> luckyList) {
		this.list = luckyList;
		notifyDataSetChanged();
	}

}
