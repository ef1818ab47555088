/*
 * Shows how much the driver can withdraw and lets them apply for it. onCreate reads the
 * wechatUserId extra, and initData fetches the total and stores it in totalAmt. tixianAction
 * allows postData only when that total is at least 50, and postData submits the whole total
 * together with wechatUserId. A successful application opens LuckyMsgDialogActivity with type "5"
 * and closes this screen.
 */
package com.renvanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.utils.CollectionUtils;
import com.android.utils.MapUtils;
import com.android.utils.StringUtils;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.ToastUtils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuckyGetMoneyActivity extends BaseActivity {
	private TextView lucky_tv_2;

	private String totalAmt;
	private String wechatUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lucky_get_money);
		wechatUserId = getIntent().getStringExtra("wechatUserId");
		lucky_tv_2 = (TextView) findViewById(R.id.lucky_tv_2);
		initData();
	}

	/**
	 * 初始化数据 获取当前可提现金额
	 */
	private void initData() {
		showLoadingDialogNSecLong(5);
		OkHttpUtils.post(ConnactionConfig.GET_DRIVER_TOTAL_AMT,
				Common.getBaseParamMap(),
				new GGCallback<BaseResult>(new GsonParser<BaseResult>(
						BaseResult.class)) {
					@Override
					public void onResponse(BaseResult baseResult) {
						// Only the first result map is used, and totalAmt defaults to "0" when the
						// key is missing. A positive total such as "12.5" is shown as "￥ 12.5",
						// anything else as "0". With an empty result list totalAmt stays null, so
						// tixianAction later refuses the withdrawal.
						List<Map<String, Object>> resultMapList = baseResult
								.getResults();
						if (CollectionUtils.isNotEmpty(resultMapList)) {
							Map<String, Object> resultMap = resultMapList
									.get(0);
							if (resultMap != null) {
								totalAmt = MapUtils.getString(resultMap,
										"totalAmt", "0");
								if (StringUtils.toDouble(totalAmt) > 0) {
									lucky_tv_2.setText("￥ " + totalAmt);
								} else {
									lucky_tv_2.setText("0");
								}
							}
						} else {
							lucky_tv_2.setText("0");
						}
						closeLoadDialog();
					}

					@Override
					public void onFailure(IOException e) {
						// Failure handling is left to GGCallback.
						super.onFailure(e);
					}
				});
	}

	/**
	 * 提交
	 */
	private void postData() {
		// 请求参数
		showLoadingDialogNSecLong(5);
		BaseParam gpsInParam = new BaseParam();
		// The body is {arguments: [mapParams]}, with device data under deviceFlow and the
		// application under driverApply. pickupAmt is always the full fetched total, not an amount
		// the user chooses.
		gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());

		Map<String, Object> driverMoneyMap = new HashMap<String, Object>();
		driverMoneyMap.put("wechatUserId", wechatUserId);
		driverMoneyMap.put("pickupAmt", totalAmt);
		gpsInParam.getMapParams().put("driverApply", driverMoneyMap);

		gpsInParam.getListParams().add(gpsInParam.getMapParams());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("arguments", gpsInParam.getListParams());

		OkHttpUtils.post(ConnactionConfig.DRIVER_MONEY_APPLY, params,
				new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
					@Override
					public void onResponse(BaseResult baseResult) {
						if (StringUtils.equals(baseResult.getState(),
								Common.SUCCESS_CODE)) {
							closeLoadDialog();
							Intent intent = new Intent(LuckyGetMoneyActivity.this,
									LuckyMsgDialogActivity.class);
							// Type "5" makes the message dialog show the text saying the
							// withdrawal has been applied for.
							intent.putExtra("type", "5");
							startActivity(intent);
							finish();
						} else {
							closeLoadDialog();
							ToastUtils.showS(LuckyGetMoneyActivity.this, baseResult.getStateDescribe());
						}
					}

					@Override
					public void onFailure(IOException e) {
						closeLoadDialog();
						super.onFailure(e);
					}
				});
	}

	// 提现
	public void tixianAction(View view){
		// Threshold check: "49.99" is refused with a toast, and "50" or more submits. A null or
		// empty total is refused before any parsing.
		if (StringUtils.isNotEmpty(totalAmt) && StringUtils.toDouble(totalAmt) >= 50) {
			postData();
		} else {
			ToastUtils.showS(LuckyGetMoneyActivity.this, "金额在50及以上才可以提现");
		}
	}
	
	public void nothingLucky(View view) {

	}

	// 关闭
	public void closeLucky(View view) {
		finish();
	}

	// 跳过
	public void tiaoguo(View view) {
		finish();
	}

	// 绑定
	public void bangding(View view) {
		ToastUtils.showS(LuckyGetMoneyActivity.this, "绑定");
	}

}
