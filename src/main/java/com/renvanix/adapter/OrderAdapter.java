/*
 * Shows transport tasks as rows of a list: route as source-station, order and dispatch numbers,
 * release-mode name, formatted creation time and task-state label. getView inflates a row once,
 * keeps its views in an OrderViewHolder tag for reuse, then fills them from the YsTransportTask at
 * that position. The partial-unload marker depends on the planned load weight, and the type and
 * status texts come from fixed code-to-label switches. The list is held by reference, and the
 * adapter has no method to replace it.
 */
package com.renvanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.renvanix.entity.YsTransportTask;
import com.renvanix.utils.Utils;
import com.dallelin.yunli.R;

import java.util.List;

/**
 * @desc 首页工单列表数据绑定
 */
public class OrderAdapter extends BaseAdapter {
	/**
	 * Must not be null; getCount calls size() on it directly.
	 */
	private List<YsTransportTask> list;
	private Context context; 
	
	public OrderAdapter(Context context,List<YsTransportTask> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public YsTransportTask getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, null);
			holder.xianlu = (TextView) convertView.findViewById(R.id.order_list_item_xianlu);
			holder.orderid = (TextView) convertView.findViewById(R.id.order_list_order_orderid);//运单编号
			holder.type = (TextView) convertView.findViewById(R.id.order_list_item_type);//类型
			holder.txt_tihao=(TextView)convertView.findViewById(R.id.order_list_item_tno);
			holder.time = (TextView) convertView.findViewById(R.id.order_list_item_time);
			holder.status = (TextView) convertView.findViewById(R.id.order_list_item_stutes);
			holder.txt_fenxie=(TextView)convertView.findViewById(R.id.main_order_item_isfenxie);
			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}
		YsTransportTask transportTask = getItem(position);
		holder.xianlu.setText(transportTask.getSourceName()+"-"+transportTask.getStationName());
		holder.orderid.setText("运单号："+transportTask.getOrderNo());//运单编号
		holder.txt_tihao.setText("任务编号："+transportTask.getDispatchNo());
		//是否分卸
		if(Double.parseDouble(transportTask.getPlanLoadWeight())<20000){
			holder.txt_fenxie.setVisibility(View.VISIBLE);
		}else{
			holder.txt_fenxie.setVisibility(View.GONE);
		}
		/*
		 * 类型 releaseMode
		 * getReleaseMode 1为指派模式（默认）2为抢购模式 3为竞价模式.
		 * */
		int releaseMode=1;
		// An empty or missing release mode keeps the default of 1, the assign mode.
		if(StringUtils.isNotEmpty(transportTask.getReleaseMode())){
			releaseMode = StringUtils.toInt(transportTask.getReleaseMode());
		}
		
		String typeName = null;
		switch (releaseMode) {
		case 1:
			typeName = "指派模式";
			break;
		case 2:
			typeName = "抢购模式";
			break;
		case 3:
			typeName = "竞价模式";
			break;
		default:
			break;
		}
		// A mode outside 1 to 3 leaves typeName null, so the type text shows empty.
		holder.type.setText(typeName);
		// Creation date and time strings are joined with nothing between them before
		// Utils.formatDateTime formats them.
		holder.time.setText(Utils.formatDateTime(transportTask.getCreatDate()+transportTask.getCreatTime()));
		
		
		/*
		 * WAITINGEXECUTE("1", "待执行"), LOADEDCAR("2", "已装车"), WAITINGDESTRIBUTION("3",
		 * "待分卸"),
		 * 
		 * WAITINGCHECK("4", "待对账"),
		 * 
		 * WAITINGCONFIRM("5", "待对账确认"),
		 * 
		 * 
		 * NEEDCOMPUTERECONCILE("6", "对账复核"),
		 * 
		 * WAITINGPAIED("7", "待支付"), WAITINGCOLLECTIONCONFIRM("8", "待确认收款"),
		 * EVALUATIONPENDING("9", "待评价"), CANCEL("10", "已取消"), FINISH("11",
		 * "已完成"), OVERDUE("99", "已过期");
		 */
		switch (transportTask.getTaskState()) {
		// A String switch throws NullPointerException on a null state, and a state that matches no
		// case leaves the status text untouched, so a recycled row keeps the previous task's
		// label. "4I", "9A" and "9B" are handled here beyond the codes listed in the comment
		// above.
		case "1":
			holder.status.setText("待执行");
			break;
		case "2":
			holder.status.setText("已装车");
			break;
		case "3":
			holder.status.setText("待分卸");
			break;
		case "4":
			holder.status.setText("待对账");
			break;
		case "4I":
			holder.status.setText("已卸车");
			break;
		case "5":
			holder.status.setText("待对账确认");
			break;
		case "6":
			holder.status.setText("对账复核");
			break;
		case "7":
			holder.status.setText("待支付");
			break;
		case "8":
			holder.status.setText("待确认收款");
			break;
		case "9":
			holder.status.setText("待评价");
			break;
		case "10":
			holder.status.setText("已取消");
			break;
		case "11":
			holder.status.setText("已完成");
			break;
		case "99":
			holder.status.setText("已过期");
			break;
		// Both "9A" and "9B" show the same rated label.
		case "9A":
			holder.status.setText("已评价");
			break;
		case "9B":
			holder.status.setText("已评价");
			break;
		}
		return convertView;
	}
	
	/**
	 * Cached child views of one task row, stored as the row's tag.
	 */
	class OrderViewHolder {
		TextView xianlu;
		TextView orderid;
		TextView status;
		TextView time;
		TextView type;
		TextView txt_tihao;
		TextView txt_fenxie;
	}
}
