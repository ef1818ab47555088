/*
 * Shows YsJiShi rows for any Context, each with a "from-to" route, a fixed price label, the price,
 * its unit, and a date range joined by " 至 ". No click listeners are set here, so the rows only
 * display data, and refreshData swaps in a new list.
 */
package com.renvanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanix.entity.YsJiShi;
import com.dallelin.yunli.R;

import java.util.ArrayList;
import java.util.List;

public class JiShiZaidanAdapter extends BaseAdapter {
	
	private Context context;
	private List<YsJiShi> list = new ArrayList<YsJiShi>();
	
	public JiShiZaidanAdapter(Context context,List<YsJiShi> list) {
		this.context = context;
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
		JishiZaidanViewHolder holder;
		// Only a new row is inflated and looked up; a recycled row reuses the holder stored in its
		// tag.
		if (convertView == null) {
			holder = new JishiZaidanViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zaidan_list_item, null);
			holder.zaidan_title_tv = (TextView) convertView.findViewById(R.id.zaidan_title_tv);
			holder.zaidan_price_tv=(TextView) convertView.findViewById(R.id.zaidan_price_tv);
			holder.zaidan_pricenum_tv=(TextView) convertView.findViewById(R.id.zaidan_pricenum_tv);
			holder.zaidan_unit_tv=(TextView) convertView.findViewById(R.id.zaidan_unit_tv);
			holder.zaidan_date_tv=(TextView) convertView.findViewById(R.id.zaidan_date_tv);
			holder.zaidan_btn_iv=(ImageView) convertView.findViewById(R.id.zaidan_btn_tv);
			convertView.setTag(holder);
		} else {
			holder = (JishiZaidanViewHolder) convertView.getTag();
		}
		
		YsJiShi ysJiShi = getItem(position);
		holder.zaidan_title_tv.setText(ysJiShi.getFromName()+"-"+ysJiShi.getToName());
		// The same fixed label for every row. Only the number and unit next to it come from the
		// bean.
		holder.zaidan_price_tv.setText(" 运 价 ");
		// Price and unit are shown exactly as the bean holds them; nothing is formatted or
		// rounded.
		holder.zaidan_pricenum_tv.setText(ysJiShi.getPrice());
		holder.zaidan_unit_tv.setText(ysJiShi.getUnit());
		holder.zaidan_date_tv.setText(ysJiShi.getFromTime()+" 至 "+ysJiShi.getToTime());
		return convertView;
	}

	/**
	 * Keeps the given list reference as it is, then redraws all rows.
	 */
	public void refreshData(List<YsJiShi> jiShiList) {
		this.list = jiShiList;
		notifyDataSetChanged();
	}

	class JishiZaidanViewHolder {
		TextView zaidan_title_tv;
        TextView zaidan_price_tv;
        TextView zaidan_pricenum_tv;
        TextView zaidan_unit_tv;
        TextView zaidan_date_tv;
        ImageView zaidan_btn_iv;
	}
}
