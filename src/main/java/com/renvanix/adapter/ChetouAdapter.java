/*
 * Shows KeyValueBean entries as rows for SelectChetouAttrActivity, with each row labelled by the
 * entry's value. Tapping a row's button hides the soft keyboard, puts the entry's key and value in
 * an Intent, sets result code 4446, and finishes the activity. The code that started the activity
 * must check for 4446 to read the pick.
 */
package com.renvanix.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.renvanix.activity.SelectChetouAttrActivity;
import com.renvanix.entity.KeyValueBean;
import com.dallelin.yunli.R;

import java.util.ArrayList;
import java.util.List;

public class ChetouAdapter extends BaseAdapter {
	
	private SelectChetouAttrActivity activity;
	private List<KeyValueBean> list = new ArrayList<KeyValueBean>();
	
	public ChetouAdapter(SelectChetouAttrActivity activity, List<KeyValueBean> list) {
		this.activity = activity;
		this.list = list;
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
		ChetouViewHolder holder;
		if (convertView == null) {
			holder = new ChetouViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.select_chetou_list_item, null);
			holder.chetou_name_tv = (TextView) convertView
					.findViewById(R.id.chetou_name_tv);
			holder.chetou_status_tv = (TextView) convertView
					.findViewById(R.id.chetou_status_tv);
			holder.chetou_select_btn = (Button) convertView
					.findViewById(R.id.chetou_select_btn);
			convertView.setTag(holder);
		} else {
			holder = (ChetouViewHolder) convertView.getTag();
		}
		
		// Final so the click listener below captures this row's bean. The listener is replaced on
		// every bind, so a recycled row returns the entry it shows now, not the one it showed
		// first.
		final KeyValueBean keyValueBean = getItem(position);
		holder.chetou_name_tv.setText(keyValueBean.getValue());
		
		holder.chetou_select_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// peekDecorView returns null when the window has no decor view yet, so the
				// keyboard is hidden only when there is a view to take a window token from.
				View view = activity.getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				Intent data = new Intent();
				data.putExtra("key", keyValueBean.getKey());
				data.putExtra("value", keyValueBean.getValue());
				activity.setResult(4446, data);
				activity.finish();
			}
		});
		return convertView;
	}

	class ChetouViewHolder {
		TextView chetou_name_tv;
		TextView chetou_status_tv;
		Button chetou_select_btn;
	}
}
