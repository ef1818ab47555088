/*
 * Shows Driver rows, each with a name and mobile number, inside JiashiFragment. Both the row's
 * select image and its map image open DriverMapActivity with the same extras: id, name,
 * coordinates, address, mobile, state, and a hideSearch flag. Views are inflated through the
 * fragment's activity, so rows can only be built while the fragment is attached.
 */
package com.renvanix.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanix.activity.DriverMapActivity;
import com.renvanix.entity.Driver;
import com.renvanix.fragment.JiashiFragment;
import com.dallelin.yunli.R;

import java.util.ArrayList;
import java.util.List;

public class DriverAdapter extends BaseAdapter {

	private JiashiFragment jiashiFragment;
	private List<Driver> list = new ArrayList<Driver>();
	
	public DriverAdapter(JiashiFragment jiashiFragment, List<Driver> list) {
		this.jiashiFragment = jiashiFragment;
		this.list = list;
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
		DriverViewHolder holder;
		if (convertView == null) {
			holder = new DriverViewHolder();
			convertView = LayoutInflater.from(jiashiFragment.getActivity()).inflate(
					R.layout.driver_list_item, null);
			holder.driver_list_name_tv = (TextView) convertView
					.findViewById(R.id.driver_list_name_tv);
			holder.driver_list_mobile_tv = (TextView) convertView
					.findViewById(R.id.driver_list_mobile_tv);
			holder.driver_list_select_btn = (ImageView) convertView
					.findViewById(R.id.driver_list_select_btn);
			holder.driver_list_map_iv = (ImageView) convertView.findViewById(R.id.driver_list_map_iv);
			convertView.setTag(holder);
		} else {
			holder = (DriverViewHolder) convertView.getTag();
		}
		
		// Final so both listeners capture this row's driver. Both listeners are set again on every
		// bind, so a recycled row opens the map for the driver it now shows.
		final Driver driver = getItem(position);
		// This listener and the next one send the same extras. A key added or renamed in one has
		// to be changed in the other too, or the two taps open the map with different data.
		holder.driver_list_select_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(jiashiFragment.getActivity(), DriverMapActivity.class);
				intent.putExtra("driverId", driver.getKeyId());
				intent.putExtra("driverName", driver.getName());
				intent.putExtra("latitude", driver.getLatitude());
				intent.putExtra("longitude", driver.getLongitude());
				intent.putExtra("address", driver.getAddress());
				intent.putExtra("mobile", driver.getMobile());
				intent.putExtra("state", driver.getState());
				// Passed as the String "true", not a boolean, so DriverMapActivity has to read it
				// with getStringExtra.
				intent.putExtra("hideSearch", "true");
				jiashiFragment.startActivity(intent);
			}
		});
		holder.driver_list_map_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(jiashiFragment.getActivity(), DriverMapActivity.class);
				intent.putExtra("driverId", driver.getKeyId());
				intent.putExtra("driverName", driver.getName());
				intent.putExtra("latitude", driver.getLatitude());
				intent.putExtra("longitude", driver.getLongitude());
				intent.putExtra("address", driver.getAddress());
				intent.putExtra("mobile", driver.getMobile());
				intent.putExtra("state", driver.getState());
				intent.putExtra("hideSearch", "true");
				jiashiFragment.startActivity(intent);
			}
		});
		holder.driver_list_name_tv.setText(driver.getName());
		holder.driver_list_mobile_tv.setText(driver.getMobile());
		return convertView;
	}

	/**
	 * Keeps the given list reference as it is, then redraws all rows.
	 */
	public void refreshData(List<Driver> driverList) {
		this.list = driverList;
		notifyDataSetChanged();
	}

	class DriverViewHolder {
		TextView driver_list_name_tv;
		TextView driver_list_mobile_tv;
		ImageView driver_list_select_btn;
		ImageView driver_list_map_iv;
	}
}
