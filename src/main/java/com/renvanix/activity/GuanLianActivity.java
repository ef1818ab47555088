/*
 * Lists the lading orders passed in as JSON in the "data" extra, lets the user select at most one,
 * and returns a result to the calling screen. initData reads the ids, header text and JSON into
 * tihuolist, and refreshUI inflates one row per entry into yundanlin. Each checkbox listener keeps
 * the check flags in tihuolist to a single selection and calls updateUI to copy those flags back
 * to the checkboxes and row backgrounds. Either button finishes the activity, and when a result is
 * set it is RESULT_OK, with mode 2 carrying only the ids and mode 1 also carrying the selected
 * entry.
 */
package com.renvanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.entity.CurrentTihuo;
import com.renvanix.utils.ToastUtils;
import com.dallelin.yunli.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 显示当前已经指派车辆的提货单.
 */
public class GuanLianActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 司机名字
	 */
	private TextView nametv;
	/**
	 * 车头号
	 */
	private TextView chetoutv;
	/**
	 * 车牌号
	 */
	private TextView chepaitv;
	/**
	 * 运单列表布局
	 */
	private LinearLayout yundanlin;
	private Button leftbt;
	private Button rightbt;
	/**
	 * One inflated row per tihuolist entry, in the same order, rebuilt by refreshUI.
	 */
	private LinearLayout[] listviews;
	// 司机id
	private String driverId;
	// 牵引车id
	private String tractorId;
	// 挂车id
	private String semitrailerId;
	// 运单id
	private String waybillId;
	
	/**
	 * 当前供应商下司机的提货信息
	 */
	private List<CurrentTihuo> tihuolist = new ArrayList<CurrentTihuo>();
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guanlian);
		
		nametv = (TextView) findViewById(R.id.guanlian_tv_name);
		chetoutv = (TextView) findViewById(R.id.guanlian_tv_chetou);
		chepaitv = (TextView) findViewById(R.id.guanlian_tv_chepai);
		yundanlin = (LinearLayout) findViewById(R.id.guanlian_lin_yundan);
		leftbt = (Button) findViewById(R.id.mian_checkmap);
		rightbt = (Button) findViewById(R.id.main_zhuangche);
		leftbt.setOnClickListener(this);
		rightbt.setOnClickListener(this);
		initData();
		
	}
	
	/**
	 * init data
	 */
	private void initData() {
		waybillId = getIntent().getStringExtra("waybillId");
		driverId = getIntent().getStringExtra("driverId");
		tractorId = getIntent().getStringExtra("tractorId");
		semitrailerId = getIntent().getStringExtra("semitrailerId");

		Intent intent = getIntent();
		nametv.setText("司机："+intent.getStringExtra("drivername")+"      "+intent.getStringExtra("driverphone"));
		chetoutv.setText(intent.getStringExtra("chetou"));
		chepaitv.setText(intent.getStringExtra("chepai"));
		
		String datastr = getIntent().getStringExtra("data");
		Gson gson = new Gson();
		
		// datastr must be BaseResult JSON in which every results entry carries both a "ladingInfo"
		// and a "loadingInfo" map.
		BaseResult baseResult = gson.fromJson(datastr, BaseResult.class);
		List<Map<String, Object>> resultMapList = baseResult.getResults();
		if (resultMapList!=null&&resultMapList.size()>0) {
			tihuolist.clear();
			for (Map<String, Object> resultMap : resultMapList) {
				
				Map<String, Object> ladingInfo = (Map<String, Object>) resultMap.get("ladingInfo");
				Map<String, Object> loadingInfo = (Map<String, Object>) resultMap.get("loadingInfo");
				
				CurrentTihuo tihuo = new CurrentTihuo();
				// Concatenation accepts an id of any type, while the plain casts below need
				// strings and would throw ClassCastException on a number.
				tihuo.setLadingId(""+ladingInfo.get("ladingId"));
				tihuo.setLadingNo((String)ladingInfo.get("ladingNo"));
				tihuo.setStatus((String)ladingInfo.get("status"));
				tihuo.setNotAssociatedWeight((String)ladingInfo.get("notAssociatedWeight"));
				
				tihuo.setRequestLoadingTime((String)loadingInfo.get("requestLoadingTime"));
				tihuo.setId(""+loadingInfo.get("id"));
				tihuo.setSourceName((String)loadingInfo.get("sourceName"));
				tihuo.setLoadingEndTime((String)loadingInfo.get("loadingEndTime"));
				tihuo.setSuttle((String)loadingInfo.get("suttle"));
				if (tihuolist!=null) {
					tihuolist.add(tihuo);
				}
				// Runs once per parsed entry, so the rows are rebuilt after every add; the last
				// call leaves one row for each entry.
				refreshUI();
			}
		}
	}
	
	/**
	 * 根据数据，刷新UI
	 */
	private void refreshUI() {
		yundanlin.removeAllViews();
		listviews = new LinearLayout[tihuolist.size()];
		for (int i = 0; i < tihuolist.size(); i++) {
			final CurrentTihuo tihuo = tihuolist.get(i);
			final LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.guanlian_item, null);
			listviews[i] = layout;
			final CheckBox checkbox = (CheckBox) layout.findViewById(R.id.guanlian_item_ischeck);
			TextView bianhao = (TextView) layout.findViewById(R.id.guanlian_item_biahao);
			TextView weipeizhi = (TextView) layout.findViewById(R.id.guanlian_item_weipeizhi);
			TextView qiyuan = (TextView) layout.findViewById(R.id.guanlian_item_qiyuan);
			TextView zhuangche = (TextView) layout.findViewById(R.id.guanlian_item_zhuangche);
			TextView time = (TextView) layout.findViewById(R.id.guanlian_item_time);
			
			// Weights are divided by 1000 and shown with two decimals, so 12500 shows as "12.50"
			// and 500 as ".50" because "#" prints no leading zero. Both weights must parse as
			// numbers, or parseDouble throws.
			DecimalFormat df = new DecimalFormat("#.00");
			
			bianhao.setText(tihuo.getLadingNo());
			weipeizhi.setText("未匹配重量："+df.format(Double.parseDouble(tihuo.getNotAssociatedWeight())/1000)+"吨");
			qiyuan.setText("气源地："+tihuo.getSourceName());
			zhuangche.setText("装车净重："+df.format(Double.parseDouble(tihuo.getSuttle())/1000)+"吨");
			time.setText("装车完成时间："+tihuo.getLoadingEndTime());

			// Tapping anywhere on the row toggles the checkbox, which runs the listener below.
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkbox.setChecked(!(checkbox.isChecked()));
				}
			});
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking a row clears every other entry's flag by ladingId, which keeps the
					// selection single, while unchecking clears only this entry. When updateUI
					// unchecks other boxes, this listener runs again for them with false, which
					// changes nothing more.
					if (isChecked) {
						for (int j = 0; j < tihuolist.size(); j++) {
							CurrentTihuo item = tihuolist.get(j);
							if (tihuo.getLadingId().equals(tihuolist.get(j).getLadingId())) {
								item.setCheck(true);
							}else{
								item.setCheck(false);
							}
						}
					}else{
						tihuo.setCheck(false);
					}
					updateUI();
				}
			});
			yundanlin.addView(layout);
		}
		yundanlin.invalidate();
	}
	
	/**
	 * 根据选择情况刷新UI
	 */
	private void updateUI() {
		for (int i = 0; i < tihuolist.size(); i++) {
			// Child i of yundanlin is the row for tihuolist entry i, because refreshUI adds the
			// rows in list order.
			View view = yundanlin.getChildAt(i);
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.guanlian_item_ischeck);
			CurrentTihuo tihuo = tihuolist.get(i);
			// setChecked only calls the listener when the box's state actually changes.
			checkbox.setChecked(tihuo.isCheck());
			if (tihuo.isCheck()) {
				view.setBackgroundResource(R.drawable.bg_blue);
			}else{
				view.setBackgroundResource(R.drawable.broder_gray_bg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns mode 2 with the waybill, driver, tractor and trailer ids and no selected order.
		case R.id.main_zhuangche:
			Intent intent = new Intent();
			intent.putExtra("mode", 2);
			intent.putExtra("waybillId", waybillId);
			intent.putExtra("driverId", driverId);
			// 牵引车id
			intent.putExtra("tractorId", tractorId);
			// 挂车id
			intent.putExtra("semitrailerId", semitrailerId);
			setResult(RESULT_OK,intent);
			finish();
			break;

		case R.id.mian_checkmap:
			boolean flag = false;// 是否有被选中的提货单
			// The listener allows at most one checked entry, so one mode 1 result with that entry
			// as "data" is set here.
			for (int i = 0; i < tihuolist.size(); i++) {
				CurrentTihuo tihuo = tihuolist.get(i);
				if (tihuo.isCheck()) {
					Intent resultIntent = new Intent();
					resultIntent.putExtra("mode", 1);
					resultIntent.putExtra("data", tihuo);
					resultIntent.putExtra("waybillId", waybillId);
					resultIntent.putExtra("driverId", driverId);
					// 牵引车id
					resultIntent.putExtra("tractorId", tractorId);
					// 挂车id
					resultIntent.putExtra("semitrailerId", semitrailerId);
					setResult(RESULT_OK,resultIntent);
					flag = true;
				}
			}
			// finish runs whether or not anything was selected; with no selection only the toast
			// is shown and no result is set here.
			if (!flag) {
				ToastUtils.showL(GuanLianActivity.this, "您没有选择提货单");
			}
			finish();
			break;
		default:
			break;
		}
	}
}
