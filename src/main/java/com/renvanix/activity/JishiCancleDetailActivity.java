/*
 * Detail screen for cancelling an instant quote: onCreate copies sixteen string extras from the
 * launching intent into fields, and initView fills the text views from them. The
 * difference-handling label comes from AppConfig rows in the local database whose module is
 * "diff.prov_mode". Those rows are loaded into a key-to-value map and looked up by diffProcMode.
 * The reference freight shown is costAmt times planLoadWeight. Tapping the button calls
 * cancelJinjia, which posts the quote's jrnId with device info to the exit endpoint and closes the
 * screen when the server reports success.
 */
package com.renvanix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.renvanix.base.BaseResult;
import com.renvanix.base.CYSBaseActivity;
import com.renvanix.callback.GGCallback;
import com.renvanix.entity.AppConfig;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.ToastUtils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 即时报价取消详情界面
 */
public class JishiCancleDetailActivity extends CYSBaseActivity {

	/**
	 * Raw config rows from the query in initView; the whole list is replaced by findAll.
	 */
	private List<AppConfig> appConfigListTemp = new ArrayList<AppConfig>();

	/**
	 * Maps config key to display value for the difference-handling mode; filled in initView.
	 */
	private Map<String, String> keyValueMap = new HashMap<String, String>();
	// 即时报价详细信息
	private TextView cancle_jishi_detail_title_tv, cancle_jishi_tuoyunfang_tv, cancle_jishi_weituo_shuliang_tv,
			cancle_jishi_cankao_licheng_tv, cancle_jishi_jihua_zhaungche_time_tv, cancle_jishi_yaoqiu_daoan_time_tv,
			cancle_jishi_yunjia_tv2,cancle_jishi_qitou_qicha_fw_tv_2, cancle_jishi_youtou_qicha_fw_tv_2, cancle_jishi_biaozhun_yache_tv_2,
			cancle_jishi_yache_dangjia_tv_2,cancle_jishi_cankao_yunfei_tv_2,cancle_jishi_qicha_chuli_tv2;

	private TextView cancle_detail_submit_btn_2;


	/**
	 * Every value is a string taken from an intent extra; a missing extra stays null, which Java
	 * string concatenation shows as "null" in the labels.
	 */
	private String competeId, sourceName, stationName,jrnId, planLoadDate, planUnloadDate, createCompanyName, planLoadWeight, refKm,
		diffRangeQt, diffRangeYt , supTime , supPrice,costAmt,costMode,diffProcMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jishi_cancle_detail_fragment);
		// Each extra is read as Serializable and cast, so a value put as anything other than a
		// String throws ClassCastException here.
		competeId = (String) getIntent().getSerializableExtra("competeId");
		sourceName = (String) getIntent().getSerializableExtra("sourceName");
		stationName = (String) getIntent().getSerializableExtra("stationName");
		planLoadDate = (String) getIntent().getSerializableExtra("planLoadDate");
		planUnloadDate = (String) getIntent().getSerializableExtra("planUnloadDate");
		createCompanyName = (String) getIntent().getSerializableExtra("createCompanyName");
		planLoadWeight = (String) getIntent().getSerializableExtra("planLoadWeight");
		refKm = (String) getIntent().getSerializableExtra("refKm");
		jrnId = (String) getIntent().getSerializableExtra("jrnId");
		diffRangeQt = (String) getIntent().getSerializableExtra("diffRangeQt");
		diffRangeYt = (String) getIntent().getSerializableExtra("diffRangeYt");
		supTime = (String) getIntent().getSerializableExtra("supTime");
		supPrice = (String) getIntent().getSerializableExtra("supPrice");
		costAmt = (String) getIntent().getSerializableExtra("costAmt");
		costMode = (String) getIntent().getSerializableExtra("costMode");
		diffProcMode = (String) getIntent().getSerializableExtra("diffProcMode");

		initView();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {

		// Rows are ordered by configKey ascending (the desc flag is false); if two rows share a
		// key, the later one overwrites the earlier in the map.
		Selector selector = Selector.from(AppConfig.class).where("configModule", "=", "diff.prov_mode")
			.orderBy("configKey", false);
		// A DbException is swallowed, which leaves keyValueMap empty, so the difference label
		// below gets null.
		try {
			appConfigListTemp = getDb().findAll(selector);
			for (AppConfig appConfig : appConfigListTemp) {
				keyValueMap.put(appConfig.getConfigKey(), appConfig.getConfigValue());
			}
		} catch (DbException e) {
		}


		cancle_jishi_qicha_chuli_tv2 = (TextView) findViewById(R.id.cancle_jishi_qicha_chuli_tv2);


		cancle_detail_submit_btn_2 = (TextView) findViewById(R.id.cancle_detail_submit_btn_2);
 		cancle_detail_submit_btn_2.setText("取消报价");
		cancle_jishi_detail_title_tv = (TextView) findViewById(R.id.cancle_jishi_detail_title_tv);
		cancle_jishi_cankao_yunfei_tv_2 = (TextView) findViewById(R.id.cancle_jishi_cankao_yunfei_tv_2);

		cancle_jishi_detail_title_tv.setText(sourceName + " - " + stationName);
		cancle_jishi_tuoyunfang_tv = (TextView) findViewById(R.id.cancle_jishi_tuoyunfang_tv);
		cancle_jishi_tuoyunfang_tv.setText("托运方 : " + createCompanyName);
		cancle_jishi_weituo_shuliang_tv = (TextView) findViewById(R.id.cancle_jishi_weituo_shuliang_tv);
		cancle_jishi_weituo_shuliang_tv.setText("委托重量 : " + planLoadWeight + "公斤");
		cancle_jishi_cankao_licheng_tv = (TextView) findViewById(R.id.cancle_jishi_cankao_licheng_tv);
		cancle_jishi_cankao_licheng_tv.setText("参考里程 : " + refKm + "公里");
		cancle_jishi_jihua_zhaungche_time_tv = (TextView) findViewById(R.id.cancle_jishi_jihua_zhaungche_time_tv);
		cancle_jishi_jihua_zhaungche_time_tv.setText("计划装车时间 : " + planLoadDate);
		cancle_jishi_yaoqiu_daoan_time_tv = (TextView) findViewById(R.id.cancle_jishi_yaoqiu_daoan_time_tv);
		cancle_jishi_yaoqiu_daoan_time_tv.setText("要求到岸时间 : " + planUnloadDate);

		cancle_jishi_yunjia_tv2 = (TextView) findViewById(R.id.cancle_jishi_yunjia_tv2);
		cancle_jishi_yunjia_tv2.setText(costAmt);

		cancle_jishi_qitou_qicha_fw_tv_2 = (TextView) findViewById(R.id.cancle_jishi_qitou_qicha_fw_tv_2);
		cancle_jishi_qitou_qicha_fw_tv_2.setText(diffRangeQt);

		cancle_jishi_youtou_qicha_fw_tv_2 = (TextView) findViewById(R.id.cancle_jishi_youtou_qicha_fw_tv_2);
		cancle_jishi_youtou_qicha_fw_tv_2.setText(diffRangeYt);

		cancle_jishi_biaozhun_yache_tv_2 = (TextView) findViewById(R.id.cancle_jishi_biaozhun_yache_tv_2);
		cancle_jishi_biaozhun_yache_tv_2.setText(supTime);

		cancle_jishi_yache_dangjia_tv_2 = (TextView) findViewById(R.id.cancle_jishi_yache_dangjia_tv_2);
		cancle_jishi_yache_dangjia_tv_2.setText(supPrice);

		cancle_jishi_cankao_yunfei_tv_2 = (TextView) findViewById(R.id.cancle_jishi_cankao_yunfei_tv_2);
		// costAmt and planLoadWeight must be decimal strings or the BigDecimal constructor throws.
		// The product is rounded half-up to two places, e.g. "0.125" × "3" = 0.375 → "0.38".
		String refPrice = new BigDecimal(costAmt).multiply(new BigDecimal(planLoadWeight))
			.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		cancle_jishi_cankao_yunfei_tv_2.setText(refPrice);
		// Looks up the mode code in the config map; a code with no matching row yields null.
		cancle_jishi_qicha_chuli_tv2.setText(keyValueMap.get(diffProcMode));

		// 取消报价点击事件
		cancle_detail_submit_btn_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					cancelJinjia();
			}
		});


	}

	/**
	 * 取消报价
	 */
	protected void cancelJinjia() {

		// Request shape: mapParams holds deviceFlow and competeJrn {jrnId}, that map is then added
		// to listParams, and the list is sent under "arguments".
		BaseParam gpsInParam = new BaseParam();
		gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
		Map<String,Object> competeJrnMap = new HashMap<String,Object>();
		competeJrnMap.put("jrnId", jrnId);
		gpsInParam.getMapParams().put("competeJrn", competeJrnMap);
		gpsInParam.getListParams().add(gpsInParam.getMapParams());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("arguments", gpsInParam.getListParams());

		OkHttpUtils.post(ConnactionConfig.EXIT_COMPETE, params,
				new GGCallback<BaseResult>(new GsonParser<BaseResult>(
						BaseResult.class)) {
					@Override
					public void onFailure(IOException e) {
						// A network failure shows a generic message and leaves the screen open, so
						// the button can be tapped again.
						ToastUtils.showL(MyApplication.context, "提交失败");
					}

					@Override
					public void onResponse(BaseResult result) {
						// Only a state equal to Common.SUCCESS_CODE closes the screen; any other
						// state keeps it open and shows the server's stateDescribe.
						if(result.getState().equals(Common.SUCCESS_CODE)) {
							ToastUtils.showL(MyApplication.context, "取消报价成功");
							finish();
						} else {
							ToastUtils.showL(MyApplication.context, "提交失败," + result.getStateDescribe());
						}
					}
				});
	}


}
