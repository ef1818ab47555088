/*
 * Shows bonus entries for MyBonusActivity, where each entry is a map holding a reason, a time
 * string and the credits obtained. Each row shows the reason and time as given, and the credits
 * rounded to a whole number with a "+" in front.
 */
package com.renvanix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvanix.activity.MyBonusActivity;
import com.dallelin.yunli.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyBonusAdapter extends BaseAdapter {

	private MyBonusActivity myBonusActivity;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
	public MyBonusAdapter(MyBonusActivity myBonusActivity, List<Map<String, Object>> list) {
		this.myBonusActivity = myBonusActivity;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyBonusHolder holder;
		if (convertView == null) {
			holder = new MyBonusHolder();
			convertView = LayoutInflater.from(myBonusActivity).inflate(
					R.layout.mybonus_list_item, null);
			holder.activeTitle = (TextView) convertView
					.findViewById(R.id.bonus_title);
			holder.orderTime = (TextView) convertView
					.findViewById(R.id.bonus_time);
			holder.bonusNum = (TextView) convertView
					.findViewById(R.id.bonus_num);
			convertView.setTag(holder);
		} else {
			holder = (MyBonusHolder) convertView.getTag();
		}
		
		// Values are cast to String, so each map must hold Strings under cActivityReason,
		// cActivityTimeStr and cCreditsObtain, or the cast throws ClassCastException.
		Map<String,Object> mybonus = getItem(position);
		holder.activeTitle.setText((String)mybonus.get("cActivityReason"));
		holder.orderTime.setText((String)mybonus.get("cActivityTimeStr"));
		String cCreditsObtain=(String)mybonus.get("cCreditsObtain");
		// Rounds half up to zero decimal places: "12.5" shows as "+13" and "12.4" as "+12".
		// cCreditsObtain must be a numeric string; null throws NullPointerException and other text
		// throws NumberFormatException.
		String sumScore = new BigDecimal(cCreditsObtain).setScale(0,BigDecimal.ROUND_HALF_UP).toString();
		holder.bonusNum.setText("+"+sumScore);
		return convertView;
	}

	class MyBonusHolder {
		TextView activeTitle;
		TextView orderTime;
		TextView bonusOrder;
		TextView bonusNum;
	}
	
	/**
	 * Keeps the given list reference as it is, then redraws all rows.
	 */
	public void refreshData(List<Map<String, Object>> bonusList) {
		this.list = bonusList;
		notifyDataSetChanged();
	}
}
