/*
 * Shows YsJiShi rows inside JishiFragment, each with a "from-to" route, the remaining time, and a
 * date range joined by " 至 ". Tapping a row's button opens JishiCancleDetailActivity when the
 * entry's isOffer is "01", and JishiDetailActivity for any other value. The first screen also gets
 * seven price and difference extras. Both screens get a shared set of route, time, weight and id
 * extras, and the bean is read back from the button's tag.
 */
package com.renvanix.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanix.activity.JishiCancleDetailActivity;
import com.renvanix.activity.JishiDetailActivity;
import com.renvanix.entity.YsJiShi;
import com.renvanix.fragment.JishiFragment;
import com.dallelin.yunli.R;

import java.util.ArrayList;
import java.util.List;

public class JiShiAdapter extends BaseAdapter {
	
	private JishiFragment jishiFragment;
	private List<YsJiShi> list = new ArrayList<YsJiShi>();
	
	public JiShiAdapter(JishiFragment jishiFragment, List<YsJiShi> list) {
		this.jishiFragment = jishiFragment;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public YsJiShi getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JishiViewHolder holder;
		if (convertView == null) {
			holder = new JishiViewHolder();
			convertView = LayoutInflater.from(jishiFragment.getActivity()).inflate(
					R.layout.jishi_list_item, null);
			holder.titleTV = (TextView) convertView
					.findViewById(R.id.jishi_title_tv);
			holder.timeTV = (TextView) convertView
					.findViewById(R.id.jishi_time_tv);
			holder.dateRangeTV = (TextView) convertView
					.findViewById(R.id.jishi_date_tv);
			holder.jishi_btn_iv=(ImageView) convertView.findViewById(R.id.jishi_btn_iv);
			convertView.setTag(holder);
		} else {
			holder = (JishiViewHolder) convertView.getTag();
		}
		
		final YsJiShi ysJiShi = getItem(position);
		holder.jishi_btn_iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent;
				// The tag is set again below on every bind, so a recycled row's button returns the
				// entry it currently shows.
				YsJiShi js = (YsJiShi)v.getTag();
				// Calling equals on the literal means a null isOffer takes the else branch.
				// Example: "01" opens the cancel detail screen with seven extra fields, while null
				// or any other code opens the plain detail screen without them.
				if ("01".equals(js.getIsOffer())) {
					intent = new Intent(jishiFragment.getActivity(), JishiCancleDetailActivity.class);
					intent.putExtra("diffRangeQt", js.getDiffRangeQt());
					intent.putExtra("diffRangeYt", js.getDiffRangeYt());
					intent.putExtra("supTime", js.getSupTime());
					intent.putExtra("supPrice", js.getSupPrice());
					intent.putExtra("costAmt", js.getCostAmt());
					intent.putExtra("costMode", js.getCostMode());
					intent.putExtra("diffProcMode", js.getDiffProcMode());
				}else {
					intent = new Intent(jishiFragment.getActivity(), JishiDetailActivity.class);
				}
				// Added after the branch so both screens receive these extras. Some keys differ
				// from the bean's names: fromName is sent as sourceName, toName as stationName,
				// fromTime as planLoadDate, toTime as planUnloadDate.
				intent.putExtra("competeId", js.getPkId());
				intent.putExtra("sourceName", js.getFromName());
				intent.putExtra("stationName", js.getToName());
				intent.putExtra("planLoadDate", js.getFromTime());
				intent.putExtra("planUnloadDate", js.getToTime());
				intent.putExtra("createCompanyName", js.getCreateCompanyName());
				intent.putExtra("planLoadWeight", js.getPlanLoadWeight());
				intent.putExtra("refKm", js.getRefKm());
				intent.putExtra("isOffer", js.getIsOffer());
				intent.putExtra("jrnId", js.getJrnId());
				jishiFragment.startActivity(intent);
			}
		});
		holder.jishi_btn_iv.setTag(ysJiShi);
		// String concatenation writes "null" for a missing from or to name, so the row never
		// throws here but can show that text.
		holder.titleTV.setText(ysJiShi.getFromName()+"-"+ysJiShi.getToName());
		holder.timeTV.setText(ysJiShi.getRemainTime());
		holder.dateRangeTV.setText(ysJiShi.getFromTime()+" 至 "+ysJiShi.getToTime());
		return convertView;
	}

	/**
	 * Keeps the given list reference as it is, then redraws all rows.
	 */
	public void refreshData(List<YsJiShi> jiShiList) {
		this.list = jiShiList;
		notifyDataSetChanged();
	}

	class JishiViewHolder {
		TextView titleTV;
        TextView timeTV;
        TextView dateRangeTV;
        ImageView jishi_btn_iv;
	}
}
