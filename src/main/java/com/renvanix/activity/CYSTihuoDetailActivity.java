/*
 * Shows the details of one lading record, passed as the "tihuo" extra along with a "type" request
 * mode. onCreate binds the views and wires two collapsible sections, then getData posts a request.
 * On a success state, the first result's ladingInfo, loadingInfo and dispatchInfo maps are stored
 * and resUI fills the views from them. Tapping a section header flips its checkbox, whose listener
 * shows or hides the section. The pound-ticket image button opens the full image once loadingInfo
 * holds an image name.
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

/**
 * 提货详情页面
 *
 */
public class CYSTihuoDetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Bound in initView and filled only by resUI.
	 */
	private TextView qiyuanditv, tihuonumtv, tuoyuntv, qiyuantv, weituotv,
			jihuatimetv, daochangtv, wanchengtv, jingzhongtv;
	private CheckBox jichuchx, zhuangchechx;
	private RelativeLayout jichulin, zhuangchelin;
	private LinearLayout jichublin, zhuangcheblin;
	private CurrentTihuo tihuo;
	/**
	 * Taken from the first result of the response; all three stay null until a success response
	 * with results arrives.
	 */
	private Map<String, Object> loadingInfo, ladingInfo, dispatchInfo;
	private ImageButton bangdanimg;
	/**
	 * The default is overwritten in onCreate by the "type" extra, which is null if the extra is
	 * missing.
	 */
	private String type = "current";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cystihuodetail);
		// The extra must be present, because getData reads its ladingId right away.
		tihuo = (CurrentTihuo) getIntent().getSerializableExtra("tihuo");
		type = getIntent().getStringExtra("type");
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
		jichuchx.setOnCheckedChangeListener(this);
		zhuangchechx.setOnCheckedChangeListener(this);
		jichulin.setOnClickListener(this);
		zhuangchelin.setOnClickListener(this);
		bangdanimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// loadingInfo is assigned only after a successful response; before that a tap does
				// nothing. Tapping opens the full-size image only when a pound image name exists.
				String img = loadingInfo == null ? null : (String) loadingInfo.get("poundImg");
				if (StringUtils.isNotEmpty(img)) {
					Intent intent = new Intent(CYSTihuoDetailActivity.this,
							ImageActivity.class);
					intent.putExtra("img", img);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		showLoadingDialog();
		Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		ca.add(Calendar.MONTH, -1);

		DateUtils.getDateStr(ca.getTime());
		BaseParam gpsInParam = new BaseParam();
		Map<String, Object> tihuoMap = Common.getDeviceParamMap();

		// The id is parsed as a double and truncated to an int for the body, e.g. "123.0" becomes
		// "123". The URL below appends the raw string, so it would end in "123.0".
		tihuoMap.put("ladingId", "" + (int) Double.parseDouble(tihuo.getLadingId()));
		tihuoMap.put("requestType", type);
		gpsInParam.getMapParams().put("deviceFlow", tihuoMap);
		gpsInParam.getListParams().add(gpsInParam.getMapParams());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("arguments", gpsInParam.getListParams());
		OkHttpUtils.post(ConnactionConfig.CURRENT_TIHUO_ORDER
				+ tihuo.getLadingId(), params,
				new GGCallback<BaseResult>(new GsonParser<BaseResult>(
						BaseResult.class)) {

					@Override
					public void onFailure(IOException exception) {
						closeLoadDialog();
						super.onFailure(exception);
					}

					@Override
					public void onResponse(BaseResult baseResult) {
						// The dialog closes before the state check, so it closes on both success
						// and error states.
						closeLoadDialog();
						// A non-success state shows the server's description as a toast. A success
						// state with no results changes nothing and shows no message.
						if (baseResult.getState().equals(Common.SUCCESS_CODE)) {
							List<Map<String, Object>> resultMapList = baseResult
									.getResults();
							if (resultMapList != null && resultMapList.size() > 0) {
								Map<String, Object> resultMap = resultMapList
										.get(0);
								ladingInfo = (Map<String, Object>) resultMap
										.get("ladingInfo");
								loadingInfo = (Map<String, Object>) resultMap
										.get("loadingInfo");

								dispatchInfo = (Map<String, Object>) resultMap
										.get("dispatchInfo");
								resUI();
							}
						} else {
							ToastUtils.showL(CYSTihuoDetailActivity.this,
									baseResult.getStateDescribe());
						}
					}

				});
	}

	/**
	 * 显示数据
	 */
	protected void resUI() {

		// Assumes both loadingInfo and ladingInfo are non-null, which holds only when called from
		// a response that contained them.
		qiyuanditv.setText("气源地：" + (String) loadingInfo.get("sourceName"));
		tihuonumtv.setText((String) ladingInfo.get("ladingNo"));
		tuoyuntv.setText((String) ladingInfo.get("consignor"));
		qiyuantv.setText((String) loadingInfo.get("sourceName"));
		weituotv.setText((String) ladingInfo.get("weight"));
		// Keeps the first 16 characters, e.g. a "yyyy-MM-dd HH:mm:ss" value shows as "yyyy-MM-dd
		// HH:mm".
		jihuatimetv
				.setText(((String) loadingInfo.get("requestLoadingTime"))
						.substring(0, 16));
		daochangtv.setText((String) loadingInfo.get("arriveLoadingTime"));
		wanchengtv.setText((String) loadingInfo.get("loadingEndTime"));
		jingzhongtv.setText((String) loadingInfo.get("suttle"));
		String img = (String) loadingInfo.get("poundImg");
		if (StringUtils.isNotEmpty(img)) {
			// The image URL is the configured base path followed by the returned image name.
			OkHttpUtils.loadImg(ConnactionConfig.IMG_BASE_PATH + img,
					bangdanimg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baseLayoutTitle:
			// Flipping the checkbox always changes its value, so onCheckedChanged runs and updates
			// the matching section.
			jichuchx.setChecked(jichuchx.isChecked() ? false : true);
			break;
		case R.id.zcLayoutTitle:
			zhuangchechx.setChecked(zhuangchechx.isChecked() ? false : true);
			break;
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each section's visibility follows its checkbox: checked shows the section, unchecked
		// removes it from the layout.
		switch (buttonView.getId()) {
		case R.id.xieche_xiangqing_rel_base:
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
		default:
			break;
		}

	}

}
