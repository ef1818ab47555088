/*
 * Binds in-progress dispatch tasks (YsPaiCheng) to list rows for ZhixingFragment, and lets a row's
 * driver, tractor, trailer, escort and route be changed and resubmitted. getView fills each row
 * and its view holder with the task's ids. Tapping a field stores that holder in currentHolder and
 * opens a picker under request code 11111. updateCurrentValue then writes the chosen values into
 * that holder and turns the reassign button on or off. Pressing the enabled button runs
 * checkTihuo, which either opens GuanLianActivity or continues to checkRepeat. checkRepeat sends
 * the ids with the task's times and weight to a second endpoint and then passes the holder's
 * values to zhixingFragment.updatePaiCheng, either at once or after a confirm dialog.
 */
package com.renvanix.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.renvanix.fragment.ZhixingFragment;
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
 * Editable row state lives in each InprogressViewHolder, not in the YsPaiCheng items, so picker
 * results and the submit path both read holders; the adapter itself only remembers which holder a
 * picker or a reassign press last targeted.
 */
public class InprogressPaichengAdapter extends BaseAdapter {
	/**
	 * The holder whose field picker was opened last, with its fieldType saying which field;
	 * updateCurrentValue writes into it. It starts as an empty holder with fieldType 0, for which
	 * no field branch in updateCurrentValue applies.
	 */
	private InprogressViewHolder currentHolder = new InprogressViewHolder();
	/**
	 * The holder of the row whose reassign button was pressed last; the checks and the submission
	 * read it, so a picker opened on another row meanwhile does not change what they send.
	 */
	private InprogressViewHolder checkHolder;
	private ZhixingFragment zhixingFragment;
	/**
	 * Replaced as a whole by refreshData; the adapter reads it but never changes its contents.
	 */
	private List<YsPaiCheng> list = new ArrayList<YsPaiCheng>();
	/**
	 * The task of the row whose reassign button was pressed last; checkRepeat takes its planned
	 * load and unload times and its weight from here.
	 */
	private YsPaiCheng currentpaicheng;

	public InprogressPaichengAdapter(ZhixingFragment zhixingFragment,
			List<YsPaiCheng> list) {
		super();
		this.zhixingFragment = zhixingFragment;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		InprogressViewHolder holder;
		// Standard view recycling: views are looked up once when a row is inflated, and reused
		// rows get their holder back from the tag.
		if (convertView == null) {
			holder = new InprogressViewHolder();
			convertView = LayoutInflater.from(zhixingFragment.getActivity())
					.inflate(R.layout.jingjia_list_item, null);
			holder.driverTV = (TextView) convertView
					.findViewById(R.id.jingjia_sijiInput);
			holder.cheTouTV = (TextView) convertView
					.findViewById(R.id.jingjia_chetouInput);
			holder.chePaiTV = (TextView) convertView
					.findViewById(R.id.jingjia_chepaiInput);
			holder.tv_order_no = (TextView) convertView
					.findViewById(R.id.tv_order_no);
			holder.jingjia_order_from = (TextView) convertView
					.findViewById(R.id.jingjia_order_from);
			holder.layout_order_list = (LinearLayout) convertView
					.findViewById(R.id.layout_order_list);
			holder.mTv_escort = (TextView) convertView
					.findViewById(R.id.jingjia_escortInput);
			holder.mTv_line = (TextView) convertView
					.findViewById(R.id.jingjia_lineInput);
			holder.mTv_mileage = (EditText) convertView
					.findViewById(R.id.jingjia_mileageInput);
			holder.jingjia_order_type = (TextView) convertView
					.findViewById(R.id.jingjia_order_type);
			holder.jingjia_order_orderid = (TextView) convertView
					.findViewById(R.id.jingjia_order_orderid);
			holder.jingjia_order_list_item_xianlu = (TextView) convertView
					.findViewById(R.id.jingjia_order_list_item_xianlu);
			holder.jingjia_order_list_time_range = (TextView) convertView
					.findViewById(R.id.jingjia_order_list_time_range);
			holder.fenxieTV = (TextView) convertView
					.findViewById(R.id.main_order_item_isfenxie);
			holder.txt_tihao = (TextView) convertView
					.findViewById(R.id.jingjia_order_list_tno);
			holder.jingjia_btn_qrpc = (TextView) convertView
					.findViewById(R.id.jingjia_btn_qrpc);
			holder.jingjia_btn_qrpc.setText("重新分配");
			holder.jingjia_order_detail_img = (ImageView) convertView
					.findViewById(R.id.jingjia_order_detail_img);
			// A freshly inflated row starts with the reassign button logically off and grey; only
			// updateCurrentValue turns it on, once a picker result makes the ids complete and
			// changed.
			holder.clickable = false;
			holder.jingjia_btn_qrpc.setBackgroundResource(R.drawable.shape_gray_round_btn);// 分配按钮不可点
			convertView.setTag(holder);
		} else
			holder = (InprogressViewHolder) convertView.getTag();
		final YsPaiCheng ysPaiCheng = getItem(position);
		holder.driverTV.setText(ysPaiCheng.getDriverName() + " "
				+ ysPaiCheng.getDriverPhone());
		holder.cheTouTV.setText(ysPaiCheng.getCheTou());
		holder.chePaiTV.setText(ysPaiCheng.getChePai());
		holder.mTv_escort.setText(ysPaiCheng.getSupercargoName() + " "
				+ ysPaiCheng.getSupercargoPhone());
		holder.mTv_line.setText(ysPaiCheng.getStandardRouteName());
		holder.mTv_mileage
				.setText(Utils.unitConversion(ysPaiCheng.getStandardMileage()));
		holder.jingjia_order_type.setText(ysPaiCheng.getReleaseMode());
		// 数据缓存
		holder.taskId = ysPaiCheng.getTaskId();
		holder.chePaiId = ysPaiCheng.getChePaiId();
		holder.cheTouId = ysPaiCheng.getCheTouId();
		holder.driverId = ysPaiCheng.getDriverId();
		holder.driverName = ysPaiCheng.getDriverName();
		holder.driverPhone = ysPaiCheng.getDriverPhone();
		holder.supercargoId = Utils.getString(ysPaiCheng.getSupercargoId());
		holder.standardRouteId = Utils.getString(ysPaiCheng
				.getStandardRouteId());
		holder.standardRouteName = Utils.getString(ysPaiCheng
				.getStandardRouteName());
		holder.standardMileage = Utils.getString(ysPaiCheng
				.getStandardMileage());

		holder.jingjia_order_orderid
				.setText("运单号：" + ysPaiCheng.getTaskNo());
		holder.txt_tihao.setText("任务编号：" + ysPaiCheng.getDispatchNo());
		holder.jingjia_order_from.setText(ysPaiCheng.getSource());
		holder.tv_order_no.setText(ysPaiCheng.getSourceOrdId());

		Drawable drawableSon = null;
		Drawable drawableFather = null;

		// Flag "0" means no related orders, so there is no left icon. "1" marks this order as a
		// parent (ic_father), and any other value marks it as a child (ic_son). Index 2 of
		// getCompoundDrawables is the right-hand drawable, which keeps the expand arrow set by the
		// order-number click handler.
		if (ysPaiCheng.getUnloadRelationshipFlag().equals("0")) {
			holder.tv_order_no.setCompoundDrawables(null, null, null, null);
		} else if (ysPaiCheng.getUnloadRelationshipFlag().equals("1")) {
			drawableFather = zhixingFragment.getActivity().getResources()
					.getDrawable(R.drawable.ic_father);
			drawableFather.setBounds(0, 0,
					drawableFather.getIntrinsicWidth(),
					drawableFather.getIntrinsicHeight());
			holder.tv_order_no.setCompoundDrawables(drawableFather, null,
					holder.tv_order_no.getCompoundDrawables()[2], null);

		} else {
			drawableSon = zhixingFragment.getActivity().getResources()
					.getDrawable(R.drawable.ic_son);
			drawableSon.setBounds(0, 0, drawableSon.getIntrinsicWidth(),
					drawableSon.getIntrinsicHeight());
			holder.tv_order_no.setCompoundDrawables(drawableSon, null,
					holder.tv_order_no.getCompoundDrawables()[2], null);
		}

		// 复用的列表项先清掉上一条数据的关联单号
		holder.layout_order_list.removeAllViews();
		if (!ysPaiCheng.getUnloadRelationshipFlag().equals("0")
				&& ysPaiCheng.getUnloadRelationships() != null
				&& ysPaiCheng.getUnloadRelationships().size() > 0) {
			for (Map<String, Object> map : ysPaiCheng
					.getUnloadRelationships()) {

				TextView tv = new TextView(zhixingFragment.getActivity());
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(layoutParams);
				tv.setTextSize(12);
				tv.setTextColor(Color.parseColor("#666666"));
				tv.setPadding(0, 5, 0, 0);
				tv.setCompoundDrawablePadding(5);

				if (ysPaiCheng.getUnloadRelationshipFlag().equals("1")) {
					tv.setText(Utils.getString(map.get("childOrderNo")));
					// The drawable may already have been loaded above for the row's own icon;
					// otherwise it is loaded once here and reused for every entry in the loop.
					if (drawableSon == null) {
						drawableSon = zhixingFragment.getActivity()
								.getResources().getDrawable(R.drawable.ic_son);
						drawableSon.setBounds(0, 0,
								drawableSon.getIntrinsicWidth(),
								drawableSon.getIntrinsicHeight());
					}
					tv.setCompoundDrawables(drawableSon, null, null, null);
				} else {
					tv.setText(Utils.getString(map.get("parentOrderNo")));
					if (drawableFather == null) {
						drawableFather = zhixingFragment.getActivity()
								.getResources()
								.getDrawable(R.drawable.ic_father);
						drawableFather.setBounds(0, 0,
								drawableFather.getIntrinsicWidth(),
								drawableFather.getIntrinsicHeight());
					}
					tv.setCompoundDrawables(drawableFather, null, null, null);
				}

				holder.layout_order_list.addView(tv);
			}
		}

		// Only tasks whose source text contains this marker show the reassign button and make the
		// driver, tractor, trailer and escort fields tappable, with an underline drawable. All
		// other rows hide the button and disable those fields, so their pickers cannot be opened.
		final boolean isHaoQiWangBill = ysPaiCheng.getSource().contains("好气网");
		if (isHaoQiWangBill) {// 该来源的运单允许重新分配
			holder.jingjia_btn_qrpc.setVisibility(View.VISIBLE);
			holder.driverTV.setEnabled(true);
			holder.cheTouTV.setEnabled(true);
			holder.chePaiTV.setEnabled(true);
			holder.mTv_escort.setEnabled(true);
			Drawable drawable= zhixingFragment.getResources().getDrawable(R.drawable.line_input);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
			holder.driverTV.setCompoundDrawables(null,null,null,drawable);
			holder.cheTouTV.setCompoundDrawables(null,null,null,drawable);
			holder.chePaiTV.setCompoundDrawables(null,null,null,drawable);
			holder.mTv_escort.setCompoundDrawables(null,null,null,drawable);
			
		}else{
			holder.jingjia_btn_qrpc.setVisibility(View.GONE);
			holder.driverTV.setEnabled(false);
			holder.cheTouTV.setEnabled(false);
			holder.chePaiTV.setEnabled(false);
			holder.mTv_escort.setEnabled(false);
			holder.driverTV.setCompoundDrawables(null, null, null, null);
			holder.cheTouTV.setCompoundDrawables(null, null, null, null);
			holder.chePaiTV.setCompoundDrawables(null, null, null, null);
			holder.mTv_escort.setCompoundDrawables(null, null, null, null);
		}
		
		
		// A task in state "1" that is not from the reassignable source shows only its origin and
		// planned load time; every other case shows origin-destination and both planned times. The
		// line-detail click handler below repeats this same choice.
		if (ysPaiCheng.getTaskState().equals("1") && (!isHaoQiWangBill)) {
			holder.jingjia_order_list_item_xianlu.setText(ysPaiCheng
					.getFromName());
			holder.jingjia_order_list_time_range.setText("计划装车时间："
					+ ysPaiCheng.getFromTime());
		} else {
			holder.jingjia_order_list_item_xianlu.setText(ysPaiCheng
					.getFromName() + "-" + ysPaiCheng.getToName());
			holder.jingjia_order_list_time_range.setText("计划装/卸车时间："
					+ ysPaiCheng.getFromTime() + " - " + ysPaiCheng.getToTime());
		}

		// 计划装载重量小于20000时显示分卸标识
		if (Double.parseDouble(ysPaiCheng.getPlanLoadWeight()) < 20000)
			holder.fenxieTV.setVisibility(View.VISIBLE);
		else
			holder.fenxieTV.setVisibility(View.GONE);

		// The item is stored on the view so the click handler reads the row's current task from
		// the tag.
		holder.jingjia_order_list_item_xianlu.setTag(ysPaiCheng);
		holder.jingjia_order_list_item_xianlu
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						 
						try { 
							YsPaiCheng ysPaiChengTemp = (YsPaiCheng) v.getTag();
							Intent intent = new Intent();
							// The task id is passed twice, as taskId and as wayBillId.
							// showBaseInfo is a boolean extra, while fromCYS is the string "true".
							intent.setClass(zhixingFragment.getActivity(),CheckLineActivity.class);
							intent.putExtra("taskId",ysPaiChengTemp.getTaskId());
							intent.putExtra("standardMileage",
									 Utils.unitConversion(ysPaiChengTemp.getStandardMileage()));
							intent.putExtra("wayBillId",ysPaiChengTemp.getTaskId());
							intent.putExtra("showBaseInfo", true);
						 
							if (ysPaiChengTemp.getTaskState().equals("1") && (!isHaoQiWangBill)) {
								intent.putExtra("planTime", "计划装车时间:" + ysPaiChengTemp
										.getFromTime());
								intent.putExtra("xianlu", ysPaiChengTemp
										.getFromName());
							} else {
								intent.putExtra("planTime", "计划装/卸车时间:"
										+ ysPaiChengTemp.getFromTime() + "—"
										+ ysPaiChengTemp.getToTime());
								intent.putExtra("xianlu", ysPaiChengTemp
										.getFromName()
										+ "-"
										+ ysPaiChengTemp.getToName());
							}
							intent.putExtra("taskState",ysPaiChengTemp.getTaskState());
							intent.putExtra("source",ysPaiChengTemp.getSource());
							intent.putExtra("zaizhong", ysPaiChengTemp.getPlanLoadWeight());
							intent.putExtra("dunGongLi", ysPaiChengTemp.getRefUnitPrice());
							intent.putExtra("refAmtMode", ysPaiChengTemp.getRefAmtMode());
							intent.putExtra("distance", ysPaiChengTemp.getRefKm());
							intent.putExtra("releaseMode", ysPaiChengTemp.getReleaseMode());
							intent.putExtra("fromCYS", "true");
							zhixingFragment.startActivity(intent);
							 
						} catch (Exception e) {
							// Any exception while building or starting the intent is only logged,
							// so a bad field leaves the tap without effect instead of crashing the
							// list.
							Log.e("yunliHttp", e + "");
						}

					}

				});

		// The listener toggles this holder's own related-order list and swaps only the right-hand
		// arrow, keeping the left parent/child icon at index 0.
		final InprogressViewHolder clickHolder = holder;
		holder.tv_order_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Rows with flag "0" have nothing to expand, so taps on their order number are
				// ignored.
				if (!ysPaiCheng.getUnloadRelationshipFlag().equals("0")) {

					if (clickHolder.layout_order_list.isShown()) {
						clickHolder.layout_order_list.setVisibility(View.GONE);
						Drawable drawable = zhixingFragment.getActivity().getResources().getDrawable(R.drawable.arrow_bottom_gray);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());// 必须设置图片大小,否则不显示
						clickHolder.tv_order_no
								.setCompoundDrawables(clickHolder.tv_order_no
										.getCompoundDrawables()[0], null,
										drawable, null);
					} else {
						clickHolder.layout_order_list.setVisibility(View.VISIBLE);
						Drawable drawable = zhixingFragment.getActivity().getResources().getDrawable(R.drawable.arrow_top_gray);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());// 必须设置图片大小,否则不显示
						clickHolder.tv_order_no
								.setCompoundDrawables(clickHolder.tv_order_no
										.getCompoundDrawables()[0], null,
										drawable, null);
					}
				}
			}

		});

		holder.jingjia_btn_qrpc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The holder comes from the button's tag, which is set again on every bind just
				// below. The button's clickable flag is not enough on its own, so the holder's
				// clickable flag gates the check.
				InprogressViewHolder holderTemp = (InprogressViewHolder) v.getTag();
				if (holderTemp.clickable) {
					checkTihuo(ysPaiCheng,holderTemp);
					// checkRepeat reads currentpaicheng and checkHolder when the check response
					// arrives, so this row must be stored in both by then.
					currentpaicheng=ysPaiCheng;
					checkHolder=holderTemp;
				}
			}
		});
		holder.jingjia_btn_qrpc.setTag(holder);

		holder.jingjia_order_detail_img
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						YsPaiCheng ysPaiChengTemp = (YsPaiCheng) v.getTag();

						String taskId = ysPaiChengTemp.getTaskId();

						Intent intent = new Intent(
								zhixingFragment.getActivity(),
								CYSOrderDetailActivity.class);
						intent.putExtra("taskId", taskId);
						zhixingFragment.startActivity(intent);
					}

				});

		holder.jingjia_order_detail_img.setTag(ysPaiCheng);

		holder.driverTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// fieldType is set before the picker starts so that updateCurrentValue, called
				// with the picker's result, knows which field the returned id and name belong to.
				// Fields: 1 driver, 2 tractor, 3 trailer, 4 escort, 5 route.
				currentHolder = (InprogressViewHolder) v.getTag();
				currentHolder.fieldType = 1;
				Intent intent = new Intent(zhixingFragment.getActivity(),
						SelectPaiChengAttrActivity.class);
				intent.putExtra("taskId", currentHolder.taskId);
				zhixingFragment.startActivityForResult(intent, 11111);
			}

		});
		holder.driverTV.setTag(holder);

		holder.cheTouTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentHolder = (InprogressViewHolder) v.getTag();
				currentHolder.fieldType = 2;
				Intent intent = new Intent(zhixingFragment.getActivity(),
						SelectChetouAttrActivity.class);
				intent.putExtra("taskId", currentHolder.taskId);
				zhixingFragment.startActivityForResult(intent, 11111);
			}

		});
		holder.cheTouTV.setTag(holder);

		holder.chePaiTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentHolder = (InprogressViewHolder) v.getTag();
				currentHolder.fieldType = 3;
				Intent intent = new Intent(zhixingFragment.getActivity(),
						SelectChepaiAttrActivity.class);
				intent.putExtra("taskId", currentHolder.taskId);
				zhixingFragment.startActivityForResult(intent, 11111);
			}

		});
		holder.chePaiTV.setTag(holder);

		holder.mTv_escort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentHolder = (InprogressViewHolder) v.getTag();
				currentHolder.fieldType = 4;

				Intent intent = new Intent(zhixingFragment.getActivity(),
						SelectPaiChengAttrActivity.class);
				intent.putExtra("taskId", currentHolder.taskId);
				// The escort picker reuses the driver picker activity, told apart by the extra
				// type=supercargo.
				intent.putExtra("type", "supercargo");
				zhixingFragment.startActivityForResult(intent, 11111);
			}

		});
		holder.mTv_escort.setTag(holder);
		holder.mTv_line.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentHolder = (InprogressViewHolder) v.getTag();
				currentHolder.fieldType = 5;

				Intent intent = new Intent(zhixingFragment.getActivity(),
						SelectLinesActivity.class);
				// The route picker is scoped by the task's source id and station id rather than by
				// task id.
				intent.putExtra("sourceId", ysPaiCheng.getSourceId());
				intent.putExtra("stationSid", ysPaiCheng.getStationSid());
				
				zhixingFragment.startActivityForResult(intent, 11111);
			}

		});
		holder.mTv_line.setTag(holder);

		return convertView;
	}

	/**
	 * Per-row views plus the editable ids. It is the working copy of a reassignment: pickers write
	 * to it, and both checks and updatePaiCheng read from it.
	 */
	class InprogressViewHolder {
		String taskId;
		String chePaiId;
		TextView chePaiTV;
		String cheTouId;
		TextView cheTouTV;
		String driverId;
		TextView driverTV;
		String driverName;
		String driverPhone;
		String supercargoId;
		TextView mTv_escort;
		String standardRouteId;

		TextView mTv_line;
		String standardRouteName;
		EditText mTv_mileage;
		String standardMileage;
		TextView jingjia_order_list_item_xianlu;
		TextView jingjia_btn_qrpc;
		TextView fenxieTV;
		TextView txt_tihao;
		TextView jingjia_btn_quxiao;

		ImageView jingjia_order_detail_img;
		TextView jingjia_order_list_time_range;
		LinearLayout layout_order_list;
		TextView tv_order_no;
		TextView jingjia_order_from;
		TextView jingjia_order_type;
		TextView jingjia_order_orderid;
		/**
		 * Which field the last picker opened for this row targets: 0 none, 1 driver, 2 tractor, 3
		 * trailer, 4 escort, 5 route.
		 */
		int fieldType = 0;
		/**
		 * Gates the reassign press in the button's click handler; updateCurrentValue and
		 * disableCurrentItem change it.
		 */
		boolean clickable = false;
	}

	/**
	 * Applies a picker result to currentHolder according to its fieldType. A driver pick (1) also
	 * sets the tractor and trailer ids and texts from the extra arguments and clears the escort.
	 * Picks 2, 3 and 4 set one id and text, and a route pick (5) sets the route id, name and
	 * mileage. Other arguments are ignored by the field branches but still take part in the change
	 * test below.
	 */
	public void updateCurrentValue(String id, String name, String driverPhone,
			String truckPaiId, String truckPaiNo, String truckTouId,
			String truckTouNo, String standardMileage) {
		// Old ids are kept before the branches overwrite them so the change test can compare
		// against them.
		String tempDriverId = currentHolder.driverId;
		String tempCheTouId = currentHolder.cheTouId;
		String tempChePaiId = currentHolder.chePaiId;
		if (currentHolder.fieldType == 1) {
			currentHolder.driverId = id;
			currentHolder.driverTV.setText(name);
			currentHolder.driverPhone = driverPhone;

			currentHolder.cheTouId = truckTouId;
			currentHolder.chePaiId = truckPaiId;

			currentHolder.cheTouTV.setText(truckTouNo);
			currentHolder.chePaiTV.setText(truckPaiNo);

			currentHolder.supercargoId = "";
			currentHolder.mTv_escort.setText("");
		} else if (currentHolder.fieldType == 2) {
			currentHolder.cheTouId = id;
			currentHolder.cheTouTV.setText(name);
		} else if (currentHolder.fieldType == 3) {
			currentHolder.chePaiId = id;
			currentHolder.chePaiTV.setText(name);
		} else if (currentHolder.fieldType == 4) {
			currentHolder.supercargoId = id;
			currentHolder.mTv_escort.setText(name);
		} else if (currentHolder.fieldType == 5) {
			currentHolder.standardRouteId = id;
			currentHolder.standardRouteName = name;
			currentHolder.standardMileage = standardMileage;
			currentHolder.mTv_line.setText(name);
			currentHolder.mTv_mileage.setText(standardMileage);
		}

		// Example: the driver id was "5", a driver pick returns id "7", and the tractor and
		// trailer ids are set. The ids are complete and "7" differs from "5", so the button turns
		// blue and clickable. If the ids are complete but none of the compared values changed, the
		// button keeps its previous state.
		if (StringUtils.isNotEmpty(currentHolder.driverId)
				&& StringUtils.isNotEmpty(currentHolder.cheTouId)
				&& StringUtils.isNotEmpty(currentHolder.chePaiId)) {
			// 只要有修改人、车、车牌中的其中之一就允许操作
			if (StringUtils.notEquals(id, tempDriverId)
					|| StringUtils.notEquals(truckTouId, tempCheTouId)
					|| StringUtils.notEquals(truckPaiId, tempChePaiId)) {
				currentHolder.clickable = true;
				currentHolder.jingjia_btn_qrpc.setClickable(true);
				currentHolder.jingjia_btn_qrpc
						.setBackgroundResource(R.drawable.shape_blue_round_btn);
			}
		} else {
			currentHolder.clickable = false;
			currentHolder.jingjia_btn_qrpc.setClickable(false);
			currentHolder.jingjia_btn_qrpc
					.setBackgroundResource(R.drawable.shape_gray_round_btn);
		}
	}

	/**
	 * Swaps in the new list reference and redraws; rows rebind from the new items, which reloads
	 * every holder's ids.
	 */
	public void refreshData(List<YsPaiCheng> paiChengList) {
		this.list = paiChengList;
		notifyDataSetChanged();
	}

	/**
	 * Greys out and disables the reassign button of the row whose reassignment was submitted.
	 */
	public void disableCurrentItem() {
		checkHolder.clickable = false;
		checkHolder.jingjia_btn_qrpc.setClickable(false);
		checkHolder.jingjia_btn_qrpc
				.setBackgroundResource(R.drawable.shape_gray_round_btn);
	}
	
	/**
	 * First check of a reassignment. It posts the holder's driver, tractor and trailer ids for the
	 * task to CHECK_HASTIHUO + taskId + "/check". An empty result list continues to checkRepeat; a
	 * non-empty one opens GuanLianActivity with the ids, the display texts and the raw result
	 * string under request code 809.
	 */
	protected void checkTihuo(final YsPaiCheng ysPaiCheng, final InprogressViewHolder holderTemp) {
		BaseParam gpsInParam = new BaseParam();
		gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
		Map<String, Object> taskInfoMap = new HashMap<String, Object>();
		// The driver id is passed through double and int so a decimal form becomes a plain integer
		// string, for example "1024.0" becomes "1024".
		taskInfoMap.put("driverId", (int)Double.parseDouble(holderTemp.driverId)+"");
		taskInfoMap.put("tractorId", holderTemp.cheTouId);
		taskInfoMap.put("semitrailerId", holderTemp.chePaiId);
		gpsInParam.getMapParams().put("matchInfo", taskInfoMap);
		// The request body is {"arguments": listParams}, where listParams now ends with the map
		// holding deviceFlow and matchInfo.
		gpsInParam.getListParams().add(gpsInParam.getMapParams());
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("arguments", gpsInParam.getListParams());
		
		OkHttpUtils.post(ConnactionConfig.CHECK_HASTIHUO + ysPaiCheng.getTaskId() 
				+ "/check", params,
				new GGCallback<BaseResult>(new GsonParser<BaseResult>(
						BaseResult.class)) {

					@Override
					public void onResponse(BaseResult t) {
						// Success here is judged by getState against Common.SUCCESS_CODE. A
						// non-success state shows its description in a toast, and a transport
						// failure shows a plain failure toast; neither continues.
						if (t.getState().equals(Common.SUCCESS_CODE)) {
							List<Map<String, Object>> list = t.getResults();
							if (list == null || list.isEmpty()) {
								checkRepeat();
							} else {
								Intent intent = new Intent(
										zhixingFragment.getActivity(),
										GuanLianActivity.class);
								intent.putExtra("drivername",
										ToolUtils.trim(holderTemp.driverTV));
								intent.putExtra("driverphone",
										holderTemp.driverPhone);
								intent.putExtra("chetou",
										ToolUtils.trim(holderTemp.cheTouTV));
								intent.putExtra("chepai",
										ToolUtils.trim(holderTemp.chePaiTV));
								intent.putExtra("driverId", holderTemp.driverId);
								intent.putExtra("tractorId", holderTemp.cheTouId);
								intent.putExtra("semitrailerId", holderTemp.chePaiId);
								intent.putExtra("waybillId", ysPaiCheng.getTaskId());
								intent.putExtra("data", t.getResultStr());
								zhixingFragment.startActivityForResult(intent, 809);
							}
						} else {
							ToastUtils.showL(MyApplication.context, "提交失败,"
									+ t.getStateDescribe());
						}
					}

					@Override
					public void onFailure(IOException exception) {
						ToastUtils.showL(MyApplication.context, "提交失败");
					}
				});
	}
	/**
	 * Checks the chosen driver, tractor and trailer against this task's load and unload times and
	 * weight. It reads checkHolder and currentpaicheng, not parameters.
	 */
	public void checkRepeat() {
		
		// The row whose reassign button was pressed, whatever picker was opened on another row since.
		final InprogressViewHolder currentHolder = checkHolder;
		// The query parameters are appended straight after the base URL constant, starting with
		// driverId=.
		StringBuffer url=new StringBuffer(ConnactionConfig.CHEXK_TIHUO_CHONGFU);
		// Planned load and unload times must be in the form year/month/day hour:minute; they are
		// sent as epoch milliseconds from Date.getTime().
		SimpleDateFormat sm=new SimpleDateFormat("yyyy/MM/dd HH:mm");
		Date loadDate=null;
		Date unloadDate=null;
		try {
			loadDate=sm.parse(currentpaicheng.getPlanLoadTime());
			unloadDate=sm.parse(currentpaicheng.getPlanUnloadTime());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// The driver id is sent as an integer, like in checkTihuo.
		url.append("driverId="+(int)Double.parseDouble(currentHolder.driverId));
		url.append("&tractorId="+currentHolder.cheTouId);
		url.append("&semitrailerId="+currentHolder.chePaiId);
		url.append("&loadTime="+loadDate.getTime());
		url.append("&unloadTime="+unloadDate.getTime());
		// The cast binds before the multiplication, so the weight is truncated first and then
		// scaled: "32.5" gives 32, and then 32000.
		url.append("&planWeight="+(int)Double.parseDouble(currentpaicheng.getPlanLoadWeight())*1000);
		
		OkHttpUtils.get(url.toString(),
				false, new GGCallback<BaseResult>(
						new GsonParser<BaseResult>(BaseResult.class)) {
					@Override
					public void onResponse(BaseResult t) {
						super.onResponse(t);
						// This endpoint reports success through getCode equal to "SUCCESS" rather
						// than through getState. A non-success code shows the server message in a
						// toast.
						if(t.getCode().equals("SUCCESS")){
							try {
								JSONObject json=new JSONObject(t.getResultStr());
								JSONObject data=json.getJSONObject("data");
								boolean driver=data.getBoolean("driver");
								boolean tractor=data.getBoolean("tractor");
								boolean semitrailer=data.getBoolean("semitrailer");
								// The response's data object carries one boolean each for driver,
								// tractor and semitrailer. When all three are true the
								// reassignment is submitted at once with the holder's ids and the
								// trimmed texts of its views.
								if(driver && tractor && semitrailer){
									zhixingFragment.updatePaiCheng(
											currentHolder.chePaiId,
											ToolUtils
													.trim(currentHolder.chePaiTV),
											currentHolder.cheTouId,
											ToolUtils
													.trim(currentHolder.cheTouTV),
											currentHolder.driverId,
											ToolUtils
													.trim(currentHolder.driverTV),
											currentHolder.driverPhone,
											currentHolder.taskId,
											currentHolder.supercargoId,
											currentHolder.standardRouteId,
											currentHolder.standardRouteName,
											ToolUtils
													.trim(currentHolder.mTv_mileage));
								}else{
									// If any of the three flags is false, a dialog asks first. The
									// left button submits the same values anyway and closes the
									// dialog; the right button only closes it, so nothing is sent.
									final MessageDialog dialog=new MessageDialog();
									dialog.setLeftbtOnclick(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											zhixingFragment.updatePaiCheng(
													currentHolder.chePaiId,
													ToolUtils
															.trim(currentHolder.chePaiTV),
													currentHolder.cheTouId,
													ToolUtils
															.trim(currentHolder.cheTouTV),
													currentHolder.driverId,
													ToolUtils
															.trim(currentHolder.driverTV),
													currentHolder.driverPhone,
													currentHolder.taskId,
													currentHolder.supercargoId,
													currentHolder.standardRouteId,
													currentHolder.standardRouteName,
													ToolUtils
															.trim(currentHolder.mTv_mileage));
											dialog.dismiss();
										}
									});
									dialog.setRightbtOnclick(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									dialog.show(zhixingFragment.getActivity().getSupportFragmentManager(), "dialog");
								}
									
							} catch (JSONException e) {
								// A response without the expected data fields is only logged, and
								// nothing is submitted.
								e.printStackTrace();
							}
						}else{
							ToastUtils.showL(zhixingFragment.getActivity(), t.getMessage());
						}
					}

					@Override
					public void onFailure(IOException exception) {
						super.onFailure(exception);
						// A transport failure on this check shows the assignment-failed toast, and
						// the row's pending values stay as they were.
						ToastUtils.showL(zhixingFragment.getActivity(), "分配失败");
					}
				});
	}
}
