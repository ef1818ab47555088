/*
 * Binds each dispatch item to a reused row, lets the user pick driver, tractor, trailer, escort
 * and route for it, and runs two server checks before an assignment is submitted. getView fills
 * the row and wires its taps: a field tap records the row in currentHolder with a fieldType and
 * opens a picker, and updateCurrentValue writes the pick into that holder and its item. The assign
 * button, enabled only when driver, tractor and trailer ids are all set, calls checkTihuo. An
 * empty result there leads to checkRepeat, which ends in HomeFragment.submitPaiCheng, either
 * directly or after a dialog.
 */
package com.renvanix.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.android.utils.ToolUtils;
import com.renvanix.activity.CYSOrderDetailActivity;
import com.renvanix.activity.CheckLineActivity;
import com.renvanix.activity.GuanLianActivity;
import com.renvanix.activity.MyApplication;
import com.renvanix.activity.SelectChepaiAttrActivity;
import com.renvanix.activity.SelectChetouAttrActivity;
import com.renvanix.activity.SelectLinesActivity;
import com.renvanix.activity.SelectPaiChengAttrActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.dialog.MessageDialog;
import com.renvanix.entity.YsPaiCheng;
import com.renvanix.fragment.HomeFragment;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.ToastUtils;
import com.renvanix.utils.Utils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for dispatch rows. One row at a time is the "current" row: the last one whose
 * driver, tractor, trailer, escort or route field or confirm button was tapped. updateCurrentValue
 * and disableCurrentItem act on that row; checkRepeat acts on the row whose confirm button was
 * tapped.
 */
public class HomeAdapter extends BaseAdapter {

	/**
	 * Host fragment: supplies the context for inflating views and loading drawables, starts every
	 * picker and detail screen, and receives the final submitPaiCheng call.
	 */
	private HomeFragment homeFragment;
	/**
	 * Starts as an empty holder with no views, so updateCurrentValue and disableCurrentItem must
	 * only run after some row's field or assign button has been tapped; a picker tap on another
	 * row replaces it.
	 */
	private HomeViewHolder currentHolder = new HomeViewHolder();

	/**
	 * Item of the row whose assign button was last tapped; checkRepeat reads its planned load and
	 * unload times and its weight.
	 */
	private YsPaiCheng currentpaicheng;
	/**
	 * Holder of the row whose assign button was tapped, paired with currentpaicheng. A picker opened
	 * on another row while the check is pending moves currentHolder, not this.
	 */
	private HomeViewHolder currentpaichengHolder;

	/**
	 * The constructor and refreshData store the caller's list reference as is, so getCount and
	 * getItem read whatever that list holds at call time.
	 */
	private List<YsPaiCheng> list = new ArrayList<YsPaiCheng>();

	public HomeAdapter(HomeFragment homeFragment,
			List<YsPaiCheng> list) {
		this.homeFragment = homeFragment;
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
		// Every position reports the same id, 0.
		return 0;
	}

	/**
	 * Per-row state kept in the row view's tag. The id strings hold the values that would be
	 * submitted, and the TextViews hold what is shown. They are refilled from the item on every
	 * bind and then changed only by updateCurrentValue.
	 */
	class HomeViewHolder {
		TextView driverTV;
		TextView cheTouTV;
		TextView chePaiTV;
		TextView tnotv;// 任务编号

		TextView mTv_escort;// 随车押运员
		TextView mTv_line;// 标准线路名称
		EditText mTv_mileage;// 标准运距

		TextView jingjia_btn_qrpc;
		TextView jingjia_order_type;// 运单类型【配载、抢单】

		TextView tv_order_no, jingjia_order_from;// 运单号，运单来源

		LinearLayout layout_order_list;// 拆单/合单

		TextView jingjia_order_orderid;
		TextView jingjia_order_list_item_xianlu;
		TextView jingjia_order_list_time_range;
		ImageView jingjia_order_detail_img;

		String driverId;
		String driverName;
		String driverPhone;
		String chePaiId;
		String cheTouId;
		String taskId;

		String supercargoId;// 随车押运员id

		String standardRouteId;// 标准路线id
		String standardMileage;// 标准运距
		String standardRouteName;// 标准路线名称

		/**
		 * 1.司机
		 * 2.车头
		 * 3.车牌
		 * 4.随车押运员
		 * 5.标准线路
		 */
		int fieldType = 0;
		/**
		 * Gate read by the assign button's listener; true only when driver, tractor and trailer
		 * ids are all non-empty.
		 */
		boolean clickable = false;
		
		TextView main_order_item_isfenxie;

		YsPaiCheng ysPaiCheng;// 当前显示的运单，选择结果写回它
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HomeViewHolder holder;
		// A new view is inflated and its child views are looked up only when the list passes no
		// view to recycle; a recycled view brings back its holder through getTag.
		if (convertView == null) {
			holder = new HomeViewHolder();
			convertView = LayoutInflater.from(homeFragment.getActivity()).inflate(
					R.layout.jingjia_list_item, null);
			holder.driverTV = (TextView) convertView
					.findViewById(R.id.jingjia_sijiInput);
			holder.cheTouTV = (TextView) convertView
					.findViewById(R.id.jingjia_chetouInput);
			holder.chePaiTV = (TextView) convertView
					.findViewById(R.id.jingjia_chepaiInput);

			holder.tv_order_no = (TextView) convertView
					.findViewById(R.id.tv_order_no);

			holder.layout_order_list = (LinearLayout) convertView
					.findViewById(R.id.layout_order_list);

			// 押运员
			holder.mTv_escort = (TextView) convertView
					.findViewById(R.id.jingjia_escortInput);
			// 标准线路
			holder.mTv_line = (TextView) convertView
					.findViewById(R.id.jingjia_lineInput);
			// 运距
			holder.mTv_mileage = (EditText) convertView
					.findViewById(R.id.jingjia_mileageInput);
			holder.main_order_item_isfenxie = (TextView) convertView
					.findViewById(R.id.main_order_item_isfenxie);

			holder.jingjia_order_type = (TextView) convertView
					.findViewById(R.id.jingjia_order_type);

			holder.jingjia_order_orderid = (TextView) convertView
					.findViewById(R.id.jingjia_order_orderid);

			holder.jingjia_order_list_item_xianlu = (TextView) convertView
					.findViewById(R.id.jingjia_order_list_item_xianlu);
			holder.jingjia_order_list_time_range = (TextView) convertView
					.findViewById(R.id.jingjia_order_list_time_range);
			holder.jingjia_btn_qrpc = (TextView) convertView
					.findViewById(R.id.jingjia_btn_qrpc);
			holder.jingjia_order_detail_img = (ImageView) convertView
					.findViewById(R.id.jingjia_order_detail_img);
			holder.tnotv = (TextView) convertView
					.findViewById(R.id.jingjia_order_list_tno);
			holder.jingjia_order_from = (TextView) convertView
					.findViewById(R.id.jingjia_order_from);

			// 默认无效的，使用条件为配置好车辆
			holder.clickable = false;
			holder.jingjia_btn_qrpc
					.setBackgroundResource(R.drawable.shape_gray_round_btn);

			convertView.setTag(holder);
		} else {
			holder = (HomeViewHolder) convertView.getTag();
		}

		final YsPaiCheng ysPaiCheng = getItem(position);

		// Everything from here to the end of getView runs on every bind, so a recycled row's text,
		// flags, icons and listeners are all replaced with the new item's.
		holder.driverTV.setText(ysPaiCheng.getDriverName() + " "
				+ ysPaiCheng.getDriverPhone());
		holder.cheTouTV.setText(ysPaiCheng.getCheTou());
		holder.chePaiTV.setText(ysPaiCheng.getChePai());

		holder.mTv_escort.setText(ysPaiCheng.getSupercargoName() + " "
				+ ysPaiCheng.getSupercargoPhone());// 押运员
		holder.mTv_line.setText(ysPaiCheng.getStandardRouteName());// 标准线路
		// The field shows Utils.unitConversion of the item's value; updateCurrentValue stores
		// picks back through Utils.unitConversion2.
		holder.mTv_mileage.setText(Utils.unitConversion(ysPaiCheng.getStandardMileage()));// 运距(默认)

		holder.tnotv.setText("任务编号：" + ysPaiCheng.getDispatchNo());
		holder.jingjia_order_type.setText(ysPaiCheng.getReleaseMode()); // 运单类型【配载、抢单】

		// Ids are copied into the holder on every bind. Picked values are written back to the
		// item, so a rebind keeps them; until the user picks, the item's own values are used.
		holder.ysPaiCheng = ysPaiCheng;
		holder.taskId = ysPaiCheng.getTaskId();
		holder.chePaiId = ysPaiCheng.getChePaiId();
		holder.cheTouId = ysPaiCheng.getCheTouId();
		holder.driverId = ysPaiCheng.getDriverId();
		holder.driverName = ysPaiCheng.getDriverName();
		holder.driverPhone = ysPaiCheng.getDriverPhone();

		holder.supercargoId = Utils.getString(ysPaiCheng.getSupercargoId());

		// 标准线路及运距
		holder.standardRouteId=Utils.getString(ysPaiCheng.getStandardRouteId());
		holder.standardRouteName=Utils.getString(ysPaiCheng.getStandardRouteName());
		holder.standardMileage=Utils.getString(ysPaiCheng.getStandardMileage());
		// The assign button follows the item now bound, not the one the row showed before.
		holder.clickable = StringUtils.isNotEmpty(holder.driverId)
				&& StringUtils.isNotEmpty(holder.cheTouId)
				&& StringUtils.isNotEmpty(holder.chePaiId);
		holder.jingjia_btn_qrpc.setBackgroundResource(holder.clickable
				? R.drawable.shape_blue_round_btn : R.drawable.shape_gray_round_btn);
		// 运单号
		holder.jingjia_order_orderid.setText("运单号：" + ysPaiCheng.getTaskNo());
		holder.tv_order_no.setText(ysPaiCheng.getSourceOrdId());
		// 运单来源
		holder.jingjia_order_from.setText(ysPaiCheng.getSource());
		// Loaded only in the branch that needs them and reused by the relationship loop below, so
		// each icon is fetched at most once per bind.
		Drawable drawableFather = null, drawableSon = null;

		// 拆单标志 0：为非拆单合单运单
		if (ysPaiCheng.getUnloadRelationshipFlag().equals("0")) {
			holder.tv_order_no.setCompoundDrawables(null, null, null, null);
		} else if (ysPaiCheng.getUnloadRelationshipFlag().equals("1")) {
			drawableFather = homeFragment.getActivity().getResources().getDrawable(R.drawable.ic_father);
			drawableFather.setBounds(0, 0, drawableFather.getIntrinsicWidth(),
					drawableFather.getIntrinsicHeight());
			// Index 2 is the right-hand drawable, the expand arrow set by the order-number click
			// listener, so changing the left icon keeps the arrow.
			holder.tv_order_no.setCompoundDrawables(drawableFather, null,
					holder.tv_order_no.getCompoundDrawables()[2], null);
		} else {
			drawableSon = homeFragment.getActivity().getResources().getDrawable(R.drawable.ic_son);
			drawableSon.setBounds(0, 0, drawableSon.getIntrinsicWidth(),
					drawableSon.getIntrinsicHeight());
			holder.tv_order_no.setCompoundDrawables(drawableSon, null,
					holder.tv_order_no.getCompoundDrawables()[2], null);
		}

		// 复用的行先清掉上一条运单的拆单合单信息
		holder.layout_order_list.removeAllViews();
		// 初始化拆单合单运单信息
		if (!ysPaiCheng.getUnloadRelationshipFlag().equals("0")
				&& ysPaiCheng.getUnloadRelationships() != null
				&& ysPaiCheng.getUnloadRelationships().size() > 0) {
			// One TextView per relationship map. A parent row lists each childOrderNo with the son
			// icon, and any other flag lists parentOrderNo with the father icon, so each line
			// shows the opposite role to the row's own icon.
			for (Map<String, Object> map : ysPaiCheng.getUnloadRelationships()) {
				TextView tv = new TextView(homeFragment.getActivity());
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(layoutParams);

				tv.setTextSize(12f);
				tv.setTextColor(Color.parseColor("#666666"));
				tv.setPadding(0, 5, 0, 0);
				tv.setCompoundDrawablePadding(5);

				if (ysPaiCheng.getUnloadRelationshipFlag().equals("1")) {
					tv.setText(Utils.getString(map.get("childOrderNo")));
					if(drawableSon == null){
						drawableSon = homeFragment.getActivity().getResources().getDrawable(R.drawable.ic_son);
						drawableSon.setBounds(0, 0, drawableSon.getIntrinsicWidth(),
								drawableSon.getIntrinsicHeight());
					}
					tv.setCompoundDrawables(drawableSon, null, null, null);
				} else {
					tv.setText(Utils.getString(map.get("parentOrderNo")));
					if(drawableFather == null){
						drawableFather = homeFragment.getActivity().getResources().getDrawable(R.drawable.ic_father);
						drawableFather.setBounds(0, 0, drawableFather.getIntrinsicWidth(),
								drawableFather.getIntrinsicHeight());
					}
					tv.setCompoundDrawables(drawableFather, null, null, null);
				}

				holder.layout_order_list.addView(tv);
			}
		}

		// The route line, the time range, the assign button and the enabled state of the driver,
		// tractor, trailer and escort fields depend on whether the source text contains this
		// marker. The route field and the mileage field are not toggled here.
		boolean isHaoQiWangBill=ysPaiCheng.getSource().contains("好气网");
		if(isHaoQiWangBill){
			holder.jingjia_order_list_item_xianlu.setText(ysPaiCheng.getFromName() + "-"
					+ ysPaiCheng.getToName());
			holder.jingjia_order_list_time_range.setText("计划装/卸车时间："
					+ ysPaiCheng.getFromTime() + " - "
					+ ysPaiCheng.getToTime());
			holder.jingjia_btn_qrpc.setVisibility(View.VISIBLE);
			holder.driverTV.setEnabled(true);
			holder.cheTouTV.setEnabled(true);	
			holder.chePaiTV.setEnabled(true);
			holder.mTv_escort.setEnabled(true);
		}else{
			holder.jingjia_order_list_item_xianlu.setText(ysPaiCheng.getFromName());
			holder.jingjia_order_list_time_range.setText("计划装车时间："
					+ ysPaiCheng.getFromTime());
			// Without the marker the assign button is gone and the four pickers are disabled, so
			// these rows can only be viewed.
			holder.jingjia_btn_qrpc.setVisibility(View.GONE);
			holder.driverTV.setEnabled(false);
			holder.cheTouTV.setEnabled(false);	
			holder.chePaiTV.setEnabled(false);
			holder.mTv_escort.setEnabled(false);
		}

		// A new listener is set on every bind, so the captured ysPaiCheng is always the item now
		// shown. The holder is taken from the tag set just below rather than from the enclosing
		// variable.
		holder.jingjia_btn_qrpc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomeViewHolder holderTemp = (HomeViewHolder) v.getTag();
				if (holderTemp.clickable) {
					// checkTihuo parses driverId before any request is built; if it throws, the
					// assignments below do not run and the previous pending row stays recorded.
					checkTihuo(ysPaiCheng, holderTemp);
					// checkRepeat runs only from that request's response and reads
					// currentpaicheng and currentpaichengHolder, so both name the tapped row.
					currentpaicheng=ysPaiCheng;
					currentpaichengHolder=holderTemp;
					currentHolder=holderTemp;
				}
			}
		});
		
		holder.jingjia_btn_qrpc.setTag(holder);
		// The line and detail listeners read the item from the view's tag, which is refreshed each
		// bind. The route line listener also captures isHaoQiWangBill from this bind.
		holder.jingjia_order_list_item_xianlu.setTag(ysPaiCheng);
		// 配载线路
		holder.jingjia_order_list_item_xianlu.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							YsPaiCheng ysPaiChengTemp = (YsPaiCheng) v.getTag();
							
							Intent intent = new Intent();
							intent.setClass(homeFragment.getActivity(), CheckLineActivity.class);
							intent.putExtra("taskId", ysPaiChengTemp.getTaskId());
							intent.putExtra("standardMileage", Utils.unitConversion(ysPaiChengTemp.getStandardMileage()));
							intent.putExtra("wayBillId",ysPaiChengTemp.getTaskId());
							intent.putExtra("showBaseInfo", true);
							// Same choice as the row text above: with the marker the screen gets
							// load and unload times and from-to names, otherwise only the load
							// time and the start name.
							if(isHaoQiWangBill){
								intent.putExtra("planTime",
										"计划装/卸车时间:" + ysPaiChengTemp.getFromTime() + "—" + ysPaiChengTemp.getToTime());
								intent.putExtra("xianlu",
										ysPaiChengTemp.getFromName() + "-" + ysPaiChengTemp.getToName());
							}else{
								intent.putExtra("planTime","计划装车时间:" + ysPaiChengTemp.getFromTime());
								intent.putExtra("xianlu",ysPaiChengTemp.getFromName());
							}
							intent.putExtra("taskState", ysPaiChengTemp.getTaskState());
							intent.putExtra("zaizhong", ysPaiChengTemp.getPlanLoadWeight());
							intent.putExtra("source", ysPaiChengTemp.getSource());
							intent.putExtra("dunGongLi", ysPaiChengTemp.getRefUnitPrice());
							intent.putExtra("refAmtMode", ysPaiChengTemp.getRefAmtMode());
							intent.putExtra("distance", ysPaiChengTemp.getRefKm());
							intent.putExtra("releaseMode", ysPaiChengTemp.getReleaseMode());
							intent.putExtra("fromCYS", "true");
							homeFragment.startActivity(intent);
						}catch (Exception e) {
							Log.e("yunliHttp",e+"");
						}
					}
				});
		// Effectively final copy for the listener below; a recycled view keeps the same holder, so
		// it stays valid across rebinds.
		final HomeViewHolder holderRef=holder;
		holder.tv_order_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Rows without relationships have nothing to expand.
				if (ysPaiCheng.getUnloadRelationshipFlag().equals("0"))
					return;
				// Toggles the relationship list and swaps the right-hand arrow: bottom arrow when
				// collapsed, top arrow when open. Index 0 keeps the parent or son icon set during
				// binding.
				if (holderRef.layout_order_list.isShown()) {
					holderRef.layout_order_list.setVisibility(View.GONE);
					Drawable drawable = homeFragment.getActivity().getResources()
							.getDrawable(R.drawable.arrow_bottom_gray);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					holderRef.tv_order_no.setCompoundDrawables(holderRef.tv_order_no.getCompoundDrawables()[0], null, drawable, null);
				} else {
					holderRef.layout_order_list.setVisibility(View.VISIBLE);
					Drawable drawable = homeFragment.getActivity().getResources()
							.getDrawable(R.drawable.arrow_top_gray);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					holderRef.tv_order_no.setCompoundDrawables(holderRef.tv_order_no.getCompoundDrawables()[0], null, drawable, null);
				}
			}
		});
		holder.jingjia_order_detail_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				YsPaiCheng ysPaiChengTemp = (YsPaiCheng) v.getTag();
				String taskId = ysPaiChengTemp.getTaskId();

				Intent intent = new Intent(homeFragment.getActivity(), CYSOrderDetailActivity.class);
				intent.putExtra("taskId", taskId);
				homeFragment.startActivity(intent);

			}
		});
		holder.jingjia_order_detail_img.setTag(ysPaiCheng);
		holder.driverTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row is taken from the tapped view's tag. fieldType 1 tells
				// updateCurrentValue that the pick is a driver, which also fills the tractor and
				// trailer and clears the escort.
				currentHolder = (HomeViewHolder) v.getTag();
				currentHolder.fieldType = 1;

				Intent intent = new Intent(homeFragment.getActivity(), SelectPaiChengAttrActivity.class);
				intent.putExtra("taskId", currentHolder.taskId);
				// All five pickers use request code 11111; only currentHolder.fieldType tells
				// which field the returned pick fills.
				homeFragment.startActivityForResult(intent, 11111);
			}
		});
		holder.driverTV.setTag(holder);

		holder.cheTouTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentHolder = (HomeViewHolder) v.getTag();

				currentHolder.fieldType = 2;

				Intent intent = new Intent(homeFragment.getActivity(), SelectChetouAttrActivity.class);
				intent.putExtra("taskId", currentHolder.taskId);
				homeFragment.startActivityForResult(intent, 11111);
			}
		});
		
		holder.cheTouTV.setTag(holder);

		holder.chePaiTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentHolder = (HomeViewHolder) v.getTag();
				currentHolder.fieldType = 3;

				Intent intent = new Intent(homeFragment.getActivity(), SelectChepaiAttrActivity.class);
				intent.putExtra("taskId", currentHolder.taskId);
				homeFragment.startActivityForResult(intent, 11111);
			}
		});
		holder.chePaiTV.setTag(holder);

		holder.mTv_escort.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentHolder = (HomeViewHolder) v.getTag();
				currentHolder.fieldType = 4;

				// Driver and escort open the same picker; the "type" extra of "supercargo" is the
				// only thing that tells them apart.
				Intent intent = new Intent(homeFragment.getActivity(), SelectPaiChengAttrActivity.class);
				intent.putExtra("taskId", currentHolder.taskId);
				intent.putExtra("type", "supercargo");
				homeFragment.startActivityForResult(intent, 11111);
			}
		});
		holder.mTv_escort.setTag(holder);
		holder.mTv_line.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentHolder = (HomeViewHolder) v.getTag();
				currentHolder.fieldType = 5;

				Intent intent = new Intent(homeFragment.getActivity(), SelectLinesActivity.class);
				// Unlike the other pickers, the route picker gets the item's sourceId and
				// stationSid instead of its taskId.
				intent.putExtra("sourceId", ysPaiCheng.getSourceId());
				intent.putExtra("stationSid", ysPaiCheng.getStationSid());
				homeFragment.startActivityForResult(intent, 11111);

			}
		});
		holder.mTv_line.setTag(holder);
		
		return convertView;
	}

	/**
	 * Sends the chosen driver, tractor and trailer for this task to the server. An empty result
	 * moves on to checkRepeat; a non-empty one opens GuanLianActivity with request code 809. The
	 * body nests the map params inside the list params and sends that list as "arguments".
	 */
	protected void checkTihuo(YsPaiCheng ysPaiCheng, HomeViewHolder holderTemp) {
		
		BaseParam gpsInParam = new BaseParam();
		gpsInParam.getMapParams().put("deviceFlow",
				Common.getDeviceParamMap());

            Map<String, Object> taskInfoMap = new HashMap<String, Object>();

            // driverId is parsed as a double and truncated to int, so "12.0" is sent as "12"; a
            // non-numeric id throws here before any request is sent.
            taskInfoMap.put("driverId", "" + (int) Double.parseDouble(holderTemp.driverId));
            taskInfoMap.put("tractorId", holderTemp.cheTouId);
            taskInfoMap.put("semitrailerId",holderTemp.chePaiId);

            gpsInParam.getMapParams().put("matchInfo",taskInfoMap);		
		
		gpsInParam.getListParams().add(gpsInParam.getMapParams());
		
		Map<String, Object> params=new HashMap<>();
		
		params.put("arguments", gpsInParam.getListParams());
		
		// The task id is inserted into the URL path before "/check".
		OkHttpUtils.post(ConnactionConfig.CHECK_HASTIHUO+ysPaiCheng.getTaskId()+"/check", params, new GGCallback<BaseResult>(
				new GsonParser<BaseResult>(BaseResult.class)) {

			@Override
			public void onFailure(IOException exception) {
				ToastUtils.showL(MyApplication.context, "提交失败");
			}

			@Override
			public void onResponse(BaseResult t) {
				// This call judges success by getState against Common.SUCCESS_CODE, while
				// checkRepeat judges by getCode equal to "SUCCESS".
				if (t.getState().equals(Common.SUCCESS_CODE)) {
					List<Map<String,Object>> list=t.getResults();
					if(list==null||list.isEmpty()){
						checkRepeat();
					}else{
						// The screen receives the row's ids, its displayed driver, tractor and
						// trailer text, and the raw result string under "data".
						Intent intent = new Intent(homeFragment.getActivity(), GuanLianActivity.class);
						intent.putExtra("drivername", ToolUtils.trim(holderTemp.driverTV));
						intent.putExtra("driverphone", holderTemp.driverPhone);
						intent.putExtra("chetou", ToolUtils.trim(holderTemp.cheTouTV));
						intent.putExtra("chepai", ToolUtils.trim(holderTemp.chePaiTV));
						intent.putExtra("driverId", holderTemp.driverId);
						intent.putExtra("tractorId", holderTemp.cheTouId);
						intent.putExtra("semitrailerId", holderTemp.chePaiId);
						intent.putExtra("waybillId", ysPaiCheng.getTaskId());
						intent.putExtra("data", t.getResultStr());
						homeFragment.startActivityForResult(intent, 809);
					}
					
				} else {
					ToastUtils.showL(MyApplication.context,
							"提交失败," + t.getStateDescribe());
				}
			}
		});
		
	}
	
	/**
	 * Asks the server whether the chosen driver, tractor and trailer are free between the planned
	 * load and unload times for the planned weight. If all three are free it submits at once;
	 * otherwise a dialog lets the user submit anyway or cancel. It must run only after an assign
	 * tap has set currentpaicheng and currentpaichengHolder.
	 */
	public void checkRepeat(){
		// The tapped row, whatever field was opened on another row since.
		final HomeViewHolder currentHolder = currentpaichengHolder;
		final StringBuffer url=new StringBuffer(ConnactionConfig.CHEXK_TIHUO_CHONGFU);
		SimpleDateFormat sm=new SimpleDateFormat("yyyy/MM/dd HH:mm");
		Date loadDate = null ;
		Date unloadDate = null ;
		try {
			 // Both times must match "yyyy/MM/dd HH:mm". If either fails, a toast is shown and no
			 // request is sent.
			 loadDate=sm.parse(currentpaicheng.getPlanLoadTime());
			 unloadDate=sm.parse(currentpaicheng.getPlanUnloadTime());
		} catch (ParseException e1) {
			e1.printStackTrace();
			ToastUtils.showL(homeFragment.getActivity(), "分配失败");
			return;
		}
		// Same truncation of driverId as in checkTihuo; the times are sent as epoch milliseconds
		// from the parsed dates.
		url.append("driverId="+(int)Double.parseDouble(currentHolder.driverId));
		url.append("&tractorId="+currentHolder.cheTouId);
		url.append("&semitrailerId="+currentHolder.chePaiId);
		url.append("&loadTime="+loadDate.getTime());
		url.append("&unloadTime="+unloadDate.getTime());
		// Tons to kilograms, e.g. "2.5" is sent as 2500.
		url.append("&planWeight="+(int)(Double.parseDouble(currentpaicheng.getPlanLoadWeight())*1000));
		OkHttpUtils.get(url.toString(), false, new GGCallback<BaseResult>(
				new GsonParser<BaseResult>(BaseResult.class)) {

			@Override
			public void onResponse(BaseResult t) {
				super.onResponse(t);
				// The result string must be JSON with a "data" object holding three booleans,
				// driver, tractor and semitrailer. A missing key or bad JSON is only logged, and
				// nothing is submitted.
				if(t.getCode().equals("SUCCESS")){
					try {
						JSONObject json=new JSONObject(t.getResultStr());
						JSONObject data = json.getJSONObject("data");
						boolean driver =  data.getBoolean("driver");
						boolean tractor = data.getBoolean("tractor");
						boolean semitrailer =  data.getBoolean("semitrailer");
						// Any false flag shows the dialog. The left button submits the same values
						// as the direct path below, and the right button only closes it.
						if(!driver||!tractor||!semitrailer){
							
							final MessageDialog dialog = new MessageDialog();
							dialog.setLeftbtOnclick(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The listener captures the local holder, so a tap on another
									// row while the dialog is open does not change what is
									// submitted.
									homeFragment.submitPaiCheng(
											currentHolder.chePaiId,
													ToolUtils.trim(currentHolder.chePaiTV),
													currentHolder.cheTouId,
													ToolUtils.trim(currentHolder.cheTouTV),
													currentHolder.driverId,
													currentHolder.driverName,
													currentHolder.driverPhone,
													currentHolder.taskId,
													currentHolder.supercargoId,
													currentHolder.standardRouteId,
													currentHolder.standardRouteName,
													ToolUtils.trim(currentHolder.mTv_mileage));
									dialog.dismiss();

								}
							});
							dialog.setRightbtOnclick(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.show(homeFragment.getActivity().getSupportFragmentManager(), "dialog");
						}else{
							// Mileage is read from the editable field, so a value typed by hand is
							// what is submitted, even though holder.standardMileage keeps the
							// picked value.
							homeFragment.submitPaiCheng(currentHolder.chePaiId,
									ToolUtils.trim(currentHolder.chePaiTV),
									currentHolder.cheTouId,
									ToolUtils.trim(currentHolder.cheTouTV),
									currentHolder.driverId,
									currentHolder.driverName,
									currentHolder.driverPhone,
									currentHolder.taskId,
									currentHolder.supercargoId,
									currentHolder.standardRouteId,
									currentHolder.standardRouteName,
									ToolUtils.trim(currentHolder.mTv_mileage));
						}
						
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// Any code other than "SUCCESS" shows the server's message and submits
					// nothing.
					ToastUtils.showL(homeFragment.getActivity(), t.getMessage());
				}
			}

			@Override
			public void onFailure(IOException exception) {
				super.onFailure(exception);
				ToastUtils.showL(homeFragment.getActivity(), "分配失败");
			}
		});
	}
	

	/**
	 * 按当前选择的字段类型更新当前行的值
	 */
	public void updateCurrentValue(String id, String name,String driverPhone,String truckPaiId,String truckPaiNo,String truckTouId,String truckTouNo,String standardMileage) {
		// Only the branch matching fieldType runs; fieldType 0, the value of a holder never
		// tapped, changes no field. Each branch updates the holder's ids, the shown text and the
		// bound item, so the pick survives a rebind from getView.
		if (currentHolder.fieldType == 1) {
			currentHolder.driverId = id;
			currentHolder.driverName = name;
			currentHolder.driverTV.setText(name);
			currentHolder.driverPhone = driverPhone;
		
			// A driver pick also carries the tractor and trailer passed in, and the truck
			// parameters are used only in this branch.
			currentHolder.cheTouId = truckTouId;
			currentHolder.chePaiId = truckPaiId;
			currentHolder.cheTouTV.setText(truckTouNo);
			currentHolder.chePaiTV.setText(truckPaiNo);
			
			// The escort is cleared on both holder and item whenever the driver changes.
			currentHolder.supercargoId = "";
			currentHolder.mTv_escort.setText("");

			currentHolder.ysPaiCheng.setDriverId(id);
			currentHolder.ysPaiCheng.setDriverName(name);
			currentHolder.ysPaiCheng.setDriverPhone(driverPhone);
			currentHolder.ysPaiCheng.setCheTouId(truckTouId);
			currentHolder.ysPaiCheng.setCheTou(truckTouNo);
			currentHolder.ysPaiCheng.setChePaiId(truckPaiId);
			currentHolder.ysPaiCheng.setChePai(truckPaiNo);
			currentHolder.ysPaiCheng.setSupercargoId("");
			currentHolder.ysPaiCheng.setSupercargoName("");
			currentHolder.ysPaiCheng.setSupercargoPhone("");
		} else if (currentHolder.fieldType == 2) {
			currentHolder.cheTouId = id;
			currentHolder.cheTouTV.setText(name);
			currentHolder.ysPaiCheng.setCheTouId(id);
			currentHolder.ysPaiCheng.setCheTou(name);
		} else if (currentHolder.fieldType == 3) {
			currentHolder.chePaiId = id;
			currentHolder.chePaiTV.setText(name);
			currentHolder.ysPaiCheng.setChePaiId(id);
			currentHolder.ysPaiCheng.setChePai(name);
		} else if (currentHolder.fieldType == 4) {
			currentHolder.supercargoId = id;
			currentHolder.mTv_escort.setText(name);
			currentHolder.ysPaiCheng.setSupercargoId(id);
			currentHolder.ysPaiCheng.setSupercargoName(name);
			// For an escort pick the phone comes in through the driverPhone parameter.
			currentHolder.ysPaiCheng.setSupercargoPhone(driverPhone);
		} else if (currentHolder.fieldType == 5) {
			currentHolder.standardRouteId = id;
			currentHolder.standardRouteName = name;
			currentHolder.standardMileage = standardMileage;
			currentHolder.mTv_line.setText(name);
			// The mileage field shows the value as passed in, in the same unit that getView
			// displays.
			currentHolder.mTv_mileage.setText(standardMileage);
			currentHolder.ysPaiCheng.setStandardRouteId(id);
			currentHolder.ysPaiCheng.setStandardRouteName(name);
			// The item keeps metres, as the server sends them.
			currentHolder.ysPaiCheng.setStandardMileage(Utils.unitConversion2(standardMileage));
		}

		// 重新判断当前item是否可以点击，即分配按钮是否可以点击
		if (StringUtils.isNotEmpty(currentHolder.driverId)
				&& StringUtils.isNotEmpty(currentHolder.cheTouId)
				&& StringUtils.isNotEmpty(currentHolder.chePaiId)) {
			// setClickable only changes whether the view takes taps; the assign listener also
			// checks the clickable flag, and getView sets the listener again on rebind, which
			// makes the view clickable once more.
			currentHolder.clickable = true;
			currentHolder.jingjia_btn_qrpc.setClickable(true);
			currentHolder.jingjia_btn_qrpc
					.setBackgroundResource(R.drawable.shape_blue_round_btn);
		} else {
			currentHolder.clickable = false;
			currentHolder.jingjia_btn_qrpc.setClickable(false);
			//不可分配按钮
			currentHolder.jingjia_btn_qrpc
					.setBackgroundResource(R.drawable.shape_gray_round_btn);
		}
	}

	/**
	 * The new list replaces the old reference. Holders and currentpaicheng keep pointing at items
	 * of the old list until their rows are bound again.
	 */
	public void refreshData(List<YsPaiCheng> paiChengList) {
		list = paiChengList;
		notifyDataSetChanged();
	}

	/**
	 * 禁用当前行的分配按钮
	 */
	public void disableCurrentItem() {
		// Changes only the holder and the button's look, not the item. A later bind recomputes
		// clickable from the item's ids, so the button turns blue again if they are all set.
		currentHolder.clickable = false;
		currentHolder.jingjia_btn_qrpc.setClickable(false);
		currentHolder.jingjia_btn_qrpc
				.setBackgroundResource(R.drawable.shape_gray_round_btn);
	}
}
