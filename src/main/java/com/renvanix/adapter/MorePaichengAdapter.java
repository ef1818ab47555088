/*
 * Shows editable YsPaiCheng rows inside PaiChengFragment, each with three tappable fields: driver,
 * chetou and chepai. Tapping a field stores that field view and its row in shared state, then
 * starts the matching selection activity through the fragment, always with request code 11111. The
 * fragment's onActivityResult is expected to pass the pick to updateCurrentValue. Because all
 * three fields share one request code, updateCurrentValue tells them apart by the stored view's
 * id. Only the last tap is kept, so a second tap before a result comes back replaces the target.
 */
package com.renvanix.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvanix.activity.SelectChepaiAttrActivity;
import com.renvanix.activity.SelectChetouAttrActivity;
import com.renvanix.activity.SelectPaiChengAttrActivity;
import com.renvanix.entity.YsPaiCheng;
import com.renvanix.fragment.PaiChengFragment;
import com.dallelin.yunli.R;

import java.util.ArrayList;
import java.util.List;

public class MorePaichengAdapter extends BaseAdapter {

	private PaiChengFragment paiChengFragment;
	private List<YsPaiCheng> list = new ArrayList<YsPaiCheng>();
	/**
	 * The field view tapped last. Its view id decides which id and name pair of currentItem
	 * updateCurrentValue writes to.
	 */
	private TextView currentET = null;
	/**
	 * The row of the field tapped last; the picked value and its id are written into it, so a
	 * rebind shows them again.
	 */
	private YsPaiCheng currentItem = null;
	
	public MorePaichengAdapter(PaiChengFragment paiChengFragment, List<YsPaiCheng> list) {
		this.paiChengFragment = paiChengFragment;
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public YsPaiCheng getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoreViewHolder holder;
		if (convertView == null) {
			holder = new MoreViewHolder();
			convertView = LayoutInflater.from(paiChengFragment.getActivity()).inflate(
					R.layout.jingjia_list_item, null);
			holder.driverTV = (TextView) convertView
					.findViewById(R.id.jingjia_sijiInput);
			holder.cheTouTV = (TextView) convertView
					.findViewById(R.id.jingjia_chetouInput);
			holder.chePaiTV = (TextView) convertView
					.findViewById(R.id.jingjia_chepaiInput);
			convertView.setTag(holder);
		} else {
			holder = (MoreViewHolder) convertView.getTag();
		}
		
		// Final so the three listeners capture this row's bean. The listeners are set again on
		// every bind, so a recycled row edits the entry it now shows.
		final YsPaiCheng ysPaiCheng = getItem(position);
		holder.driverTV.setText(ysPaiCheng.getDriverName());
		
		holder.cheTouTV.setText(ysPaiCheng.getCheTou());
		
		holder.chePaiTV.setText(ysPaiCheng.getChePai());
		
		// Started through the fragment, so the result is delivered to the fragment's
		// onActivityResult, not the activity's.
		holder.driverTV.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(paiChengFragment.getActivity(),SelectPaiChengAttrActivity.class);
				currentET=(TextView)v;
				currentItem=ysPaiCheng;
				paiChengFragment.startActivityForResult(intent, 11111);
			}});
		
		holder.cheTouTV.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(paiChengFragment.getActivity(),SelectChetouAttrActivity.class);
				currentET=(TextView)v;
				currentItem=ysPaiCheng;
				paiChengFragment.startActivityForResult(intent, 11111);
			}});
		
		holder.chePaiTV.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(paiChengFragment.getActivity(),SelectChepaiAttrActivity.class);
				currentET=(TextView)v;
				currentItem=ysPaiCheng;
				paiChengFragment.startActivityForResult(intent, 11111);
			}});
		return convertView;
	}
	
	/**
	 * Writes driverName into the field tapped last, and it and id into that field of its row. A
	 * field must have been tapped first, or this dereferences null.
	 */
	public void updateCurrentValue(String id,String driverName,String driverPhone){
		currentET.setText(driverName);
		// Any view id other than the driver field or the chetou field falls through to the chepai
		// branch. Example: after a tap on the chetou field, updateCurrentValue("7", "X", …) sets
		// cheTouId to "7" and cheTou to "X".
		if (currentET.getId() == R.id.jingjia_sijiInput) {
			currentItem.setDriverId(id);
			currentItem.setDriverName(driverName);
		} else if (currentET.getId() == R.id.jingjia_chetouInput) {
			currentItem.setCheTouId(id);
			currentItem.setCheTou(driverName);
		} else {
			currentItem.setChePaiId(id);
			currentItem.setChePai(driverName);
		}
	}

	class MoreViewHolder {
		TextView driverTV;
		TextView cheTouTV;
		TextView chePaiTV;
	}
	
	/**
	 * Keeps the given list reference as it is, then redraws all rows. The stored currentItem may
	 * still point into the old list.
	 */
	public void refreshData(List<YsPaiCheng> paiChengList) {
		this.list = paiChengList;
		notifyDataSetChanged();
	}
}
