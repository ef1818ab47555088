/*
 * Shows the details of one lading record, read from the "tihuo" extra. onCreate binds the views
 * and then calls getData, which posts the lading id to the loading-detail endpoint. On success it
 * keeps the first result's ladingInfo, loadingInfo and dispatchInfo maps in fields, and resUI
 * fills the text views from them and loads the pound image. Two collapsible sections are driven by
 * checkboxes: tapping a title row flips its checkbox, and onCheckedChanged then shows or hides
 * that section's body. Tapping the pound image opens ImageActivity with the image path held in
 * loadingInfo.
 */
package com.renvanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.entity.CurrentTihuo;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.DateUtils;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.ToastUtils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class TihuoDetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private CurrentTihuo				tihuo;
	private TextView					qiyuanditv;
	private TextView					tihuonumtv;
	private TextView					tuoyuntv;
	private TextView					qiyuantv;
	private TextView					weituotv;
	private TextView					jihuatimetv;
	private TextView					daochangtv;
	private TextView					wanchengtv;
	private TextView					jingzhongtv;
	private CheckBox					jichuchx;
	private CheckBox					zhuangchechx;
	private RelativeLayout				jichulin;
	private RelativeLayout				zhuangchelin;
	private LinearLayout				jichublin;
	private LinearLayout				zhuangcheblin;
	private ImageButton					bangdanimg;
	private Map<String, Object>			ladingInfo;
	private Map<String, Object>			loadingInfo;
	private Map<String, Object>			dispatchInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tihuodetail);
		// The extra must be present, because getData reads tihuo.getLadingId() right after
		// initView with no null check.
		tihuo = (CurrentTihuo) getIntent().getSerializableExtra("tihuo");
		initView();
		getData();
	}

	private void initView() {
		qiyuanditv = (TextView) findViewById(R.id.order_detail_xianlu);
		tihuonumtv = (TextView) findViewById(R.id.order_detail_dingdan);
		tuoyuntv = (TextView) findViewById(R.id.order_detail_base_tuoyun);
		qiyuantv = (TextView) findViewById(R.id.order_detail_base_qiyuan);
		weituotv = (TextView) findViewById(R.id.order_detail_base_zhongliang);
		jihuatimetv = (TextView) findViewById(R.id.order_detail_zhuangche_zhuangche);
		daochangtv = (TextView) findViewById(R.id.order_detail_zhuangche_daochang);
		wanchengtv = (TextView) findViewById(R.id.order_detail_zhuangche_end);
		jingzhongtv = (TextView) findViewById(R.id.order_detail_zhuangche_zhongliang);
		jichuchx = (CheckBox) findViewById(R.id.xieche_xiangqing_rel_base);
		zhuangchechx = (CheckBox) findViewById(R.id.xieche_xiangqing_rel_zhuangche);
		jichulin = (RelativeLayout) findViewById(R.id.baseLayoutTitle);
		zhuangchelin = (RelativeLayout) findViewById(R.id.zcLayoutTitle);
		jichublin = (LinearLayout) findViewById(R.id.xieche_xiangqing_base);
		zhuangcheblin = (LinearLayout) findViewById(R.id.xieche_xiangqing_zhuangche);
		bangdanimg = (ImageButton) findViewById(R.id.order_detail_zhuangche_bnangdan);

		// Title rows only flip their checkbox, so every show or hide of a section body goes
		// through onCheckedChanged.
		jichuchx.setOnCheckedChangeListener(this);
		zhuangchechx.setOnCheckedChangeListener(this);
		jichulin.setOnClickListener(this);
		zhuangchelin.setOnClickListener(this);
		bangdanimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// details may not have loaded yet (e.g. request failed)
				String img = loadingInfo == null ? null : (String) loadingInfo.get("poundImg");
				// The viewer opens only for a non-empty path, and it gets the relative path as
				// stored in loadingInfo, without the IMG_BASE_PATH prefix that resUI adds.
				if(StringUtils.isNotEmpty(img)){
					Intent intent = new Intent(TihuoDetailActivity.this,ImageActivity.class);
					intent.putExtra("img", img);
					startActivity(intent);
				}

			}
		});
	}

	private void getData() {
		showLoadingDialog();
		Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		ca.add(Calendar.MONTH, -1);
		DateUtils.getDateStr(ca.getTime());
		BaseParam gpsInParam = new BaseParam();
		Map<String, Object> tihuoMap = Common.getDeviceParamMap();
		// The id may come in decimal form, so it is parsed as a double and truncated to int before
		// being sent as a string; for example "123.0" becomes 123 and is sent as "123".
		tihuoMap.put("ladingId", "" + (int)Double.parseDouble(tihuo.getLadingId()));
		gpsInParam.getMapParams().put("deviceFlow", tihuoMap);
		// The request body ends up as {"arguments":[{"deviceFlow":{device params plus
		// "ladingId"}}]}.
		gpsInParam.getListParams().add(gpsInParam.getMapParams());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("arguments", gpsInParam.getListParams());
		OkHttpUtils.post(ConnactionConfig.BILLLOADINGDETAIL, params, new GGCallback<BaseResult>(new GsonParser<>(BaseResult.class)) {
			@Override
			public void onFailure(IOException e) {
				// The loading dialog is closed first, and then the base callback handles the
				// failure.
				closeLoadDialog();
				super.onFailure(e);
			}

			@Override
			public void onResponse(BaseResult baseResult) {
				closeLoadDialog();
				// A non-success state shows the server's description. A success with a null or
				// empty result list leaves the three maps null and the screen unfilled.
				if (baseResult.getState().equals(Common.SUCCESS_CODE)) {
					List<Map<String, Object>> resultMapList = baseResult.getResults();
					if (resultMapList != null && resultMapList.size() > 0) {
						// Only the first result entry is used.
						Map<String, Object> resultMap = resultMapList.get(0);
						ladingInfo = (Map<String, Object>) resultMap.get("ladingInfo");
						loadingInfo = (Map<String, Object>) resultMap.get("loadingInfo");
						dispatchInfo = (Map<String, Object>) resultMap.get("dispatchInfo");
						resUI();
					}
				} else {
					ToastUtils.showL(TihuoDetailActivity.this, baseResult.getStateDescribe());
				}
			}
		});
	}

	/**
	 * This must run only after ladingInfo and loadingInfo are set; dispatchInfo is stored but not
	 * read here.
	 */
	protected void resUI() {
		// sourceName appears twice: with a label in the header and bare in the base section.
		qiyuanditv.setText("气源地：" + (String) loadingInfo.get("sourceName"));
		tihuonumtv.setText("提货单号：" + (String) ladingInfo.get("ladingNo"));
		tuoyuntv.setText((String) ladingInfo.get("consignor"));
		qiyuantv.setText((String) loadingInfo.get("sourceName"));
		weituotv.setText((String) ladingInfo.get("weight"));
		jihuatimetv.setText((String) loadingInfo.get("requestLoadingTime"));
		daochangtv.setText((String) loadingInfo.get("arriveLoadingTime"));
		wanchengtv.setText((String) loadingInfo.get("loadingEndTime"));
		jingzhongtv.setText((String) loadingInfo.get("suttle"));
		String img = (String) loadingInfo.get("poundImg");
		// The image is loaded only when a path exists, built as IMG_BASE_PATH followed by the
		// relative path.
		if(StringUtils.isNotEmpty(img)){
			OkHttpUtils.loadImg(ConnactionConfig.IMG_BASE_PATH + img, bangdanimg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baseLayoutTitle:
			// Inverts the current state, so each tap on the title row alternates between expanded
			// and collapsed.
			jichuchx.setChecked(jichuchx.isChecked() ? false : true);
			break;
		case R.id.zcLayoutTitle:
			zhuangchechx.setChecked(zhuangchechx.isChecked() ? false : true);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.xieche_xiangqing_rel_base:
			// Checked means VISIBLE, and unchecked means GONE so the collapsed body takes no
			// layout space.
			if (isChecked) {
				jichublin.setVisibility(View.VISIBLE);
			} else {
				jichublin.setVisibility(View.GONE);
			}
			break;
		case R.id.xieche_xiangqing_rel_zhuangche:
			if (isChecked) {
				zhuangcheblin.setVisibility(View.VISIBLE);
			} else {
				zhuangcheblin.setVisibility(View.GONE);
			}
			break;
		}
	}
}
