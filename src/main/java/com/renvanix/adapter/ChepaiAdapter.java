/*
 * Shows a list of KeyValueBean entries as rows for SelectChepaiAttrActivity, with each row
 * labelled by the entry's value. When isZsArea is set, an entry whose certificate status is
 * CERTIFICATEWILLEXPIRE gets a label color of #f3c72d, and every other entry gets the default
 * #333333. Tapping a row's button hides the soft keyboard, hands the entry's key and value back to
 * the caller with result code 4445, and finishes the activity. The caller's onActivityResult has
 * to check for that code.
 */
package com.renvanix.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.renvanix.activity.SelectChepaiAttrActivity;
import com.renvanix.entity.KeyValueBean;
import com.dallelin.yunli.R;

import java.util.ArrayList;
import java.util.List;

public class ChepaiAdapter extends BaseAdapter {
	
	private SelectChepaiAttrActivity activity;
	private List<KeyValueBean> list = new ArrayList<KeyValueBean>();
	/**
	 * Read on every bind. setIsZsArea does not redraw rows already on screen, so call refreshData
	 * or notifyDataSetChanged after changing it.
	 */
	private boolean isZsArea; 
	
	public ChepaiAdapter(SelectChepaiAttrActivity activity, List<KeyValueBean> list) {
		this.activity = activity;
		this.list = list;
	}
	public void setIsZsArea(boolean isZsArea){
		this.isZsArea = isZsArea;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public KeyValueBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChepaiViewHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new ChepaiViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.select_chepai_list_item, null);
			holder.chepai_name_tv = (TextView) convertView
					.findViewById(R.id.chepai_name_tv);
			holder.chepai_status_tv = (TextView) convertView
					.findViewById(R.id.chepai_status_tv);
			holder.chepai_select_btn = (Button) convertView
					.findViewById(R.id.chepai_select_btn);
			convertView.setTag(holder);
		} else {
			holder = (ChepaiViewHolder) convertView.getTag();
		}
		
		KeyValueBean keyValueBean = getItem(position);
		holder.chepai_name_tv.setText(keyValueBean.getValue());
		
		// The color is set in every branch because a recycled row may still carry the color of the
		// entry it showed before.
		if(isZsArea ){
			if( keyValueBean.getCertificateStatus().equals("CERTIFICATEWILLEXPIRE") ){
				holder.chepai_name_tv.setTextColor(Color.parseColor("#f3c72d"));
			}else{
				holder.chepai_name_tv.setTextColor(Color.parseColor("#333333"));
			}
		}else{
			holder.chepai_name_tv.setTextColor(Color.parseColor("#333333"));
		}
		
		// The listener takes the bean from the button's tag instead of capturing it. The tag is
		// reset below on every bind, so a recycled row always returns the entry it shows now.
		holder.chepai_select_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				View view = activity.getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				Intent data = new Intent();
				KeyValueBean keyValueBeanTemp=(KeyValueBean)v.getTag();
				data.putExtra("key", keyValueBeanTemp.getKey());
				data.putExtra("value", keyValueBeanTemp.getValue());
				activity.setResult(4445, data);
				activity.finish();
			}
		});
		holder.chepai_select_btn.setTag(keyValueBean);
		return convertView;
	}
	
	/**
	 * 定义接口  
	 */
	public interface Callback{   
	    public void onClick(View v);   
	}   

	class ChepaiViewHolder {
		TextView chepai_name_tv;
		TextView chepai_status_tv;
		Button chepai_select_btn;
	}

	/**
	 * Keeps the given list reference as it is, then redraws all rows.
	 */
	public void refreshData(List<KeyValueBean> chepaiList) {
		this.list = chepaiList;
		notifyDataSetChanged();
	}
}
