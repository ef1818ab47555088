/*
 * Shows a QR code built from the "url" extra for the receiving party to scan. When the "status"
 * extra is "4I", it also shows a panel for reporting why receipt could not be completed.
 * onBtnClick handles taps on the four preset reason buttons, the reason field and the submit
 * button: a preset stores its text in msg, is highlighted by setCurrent, and reveals the submit
 * button. submitReason then joins the preset with any typed text and posts it with taskId to the
 * refuse-receive endpoint, opening MainActivity on success.
 */
package com.renvanix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.utils.StringUtils;
import com.android.utils.ToolUtils;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.ToastUtils;
import com.renvanix.utils.Utils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class XiecheSuccessActivity extends BaseActivity {
	/**
	 * Array order must match the indices passed to setCurrent: 0 tv_jjsm, 1 tv_mywl, 2 tv_smgnyc,
	 * 3 tv_qtyy.
	 */
	private TextView[] btns = new TextView[4];
	private EditText et_reason;
	private TextView submit_ewm_btn;
	private RelativeLayout ewm_cause_layout;
	private TextView tv_jjsm;
	private TextView tv_mywl;
	private TextView tv_smgnyc;
	private TextView tv_qtyy;
	private TextView success_tv_msg;

	/**
	 * Nothing sets this back to false, so the submit button stays visible after the first reason
	 * is chosen.
	 */
	private boolean showSubmit = false;
	private String taskId="";
	private String taskStatus="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xieche_success);
		String url = getIntent().getStringExtra("url");
		taskId = getIntent().getStringExtra("taskId");
		taskStatus = getIntent().getStringExtra("status");
		ewm_cause_layout = (RelativeLayout) findViewById(R.id.ewm_cause_layout);
		// Calling equals on the literal keeps a missing status extra from throwing; it simply
		// hides the panel.
		if("4I".equals(taskStatus)){
			ewm_cause_layout.setVisibility(View.VISIBLE);
		}else{
			ewm_cause_layout.setVisibility(View.GONE);
		}

		ImageView qr_image = (ImageView) findViewById(R.id.qr_image);
		et_reason = (EditText) findViewById(R.id.et_reason);
		submit_ewm_btn = (TextView) findViewById(R.id.submit_ewm_btn);
		success_tv_msg = (TextView) findViewById(R.id.success_tv_msg);
		success_tv_msg.setText(Html.fromHtml("请收货方通过扫码软件扫描二维码后<br>输入<font color='#f2bc02'><big><b>收货码</b></big></font>完成收货"));
        tv_jjsm = (TextView) findViewById(R.id.tv_jjsm);
		tv_mywl = (TextView) findViewById(R.id.tv_mywl);
		tv_smgnyc = (TextView) findViewById(R.id.tv_smgnyc);
		tv_qtyy = (TextView) findViewById(R.id.tv_qtyy);
		btns[0] = tv_jjsm;
		btns[1] = tv_mywl;
		btns[2] = tv_smgnyc;
		btns[3] = tv_qtyy;

		// The QR image is 300 by 300; if creation returns null, the ImageView keeps its layout
		// default.
		Bitmap bitmap = Utils.createImage(url, 300, 300);
		if (bitmap != null) {
			qr_image.setImageBitmap(bitmap);
		}
	}
	
	public void onBtnClick(View v){
		switch(v.getId()){
		case R.id.tv_jjsm:
			msg="拒绝扫码";
			showSubmit=true;
			setCurrent(0);
			break;
		case R.id.tv_mywl:
			msg="没有网络";
			showSubmit=true;
			setCurrent(1);
			break;
		case R.id.tv_smgnyc:
			msg="扫描功能异常";
			showSubmit=true;
			setCurrent(2);
			break;
		case R.id.tv_qtyy:
			msg="其他原因";
			showSubmit=true;
			setCurrent(3);
			break;
		case R.id.submit_ewm_btn:
			submitReason();
			break;
		case R.id.et_reason:
			// A tap on the field counts as choosing a reason only if it already holds text after
			// trimming.
			String moreReason = ToolUtils.trim(et_reason);
			if(StringUtils.isNotEmpty(moreReason)){
				showSubmit=true;
			}
			break;
		}
		// Visibility is recomputed on every tap, including a tap on submit itself.
		if(showSubmit){
			submit_ewm_btn.setVisibility(View.VISIBLE);
		}else{
			submit_ewm_btn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Null until a preset button is tapped.
	 */
	private String msg;
	
	private void setCurrent(int index){
		// Exactly one button ends up highlighted; for example, setCurrent(2) gives tv_smgnyc the
		// yellow shape and the other three the plain shape.
		for (int j = 0; j < btns.length; j++) {
			if(index==j) 
				btns[j].setBackgroundResource(R.drawable.shape_rectangle_yellow);
			else 
				btns[j].setBackgroundResource(R.drawable.shape_rectangle);
		} 
	}
	
	private void submitReason() {
		showLoadingDialog();
		String reason = msg;
		String moreReason = ToolUtils.trim(et_reason);
		if(StringUtils.isNotEmpty(moreReason)){
			// With a preset P and typed text T the reason is "P, T"; with T only it is T; with no
			// typed text it stays msg, which is null if no preset was chosen.
			reason = reason == null ? moreReason : reason+", "+moreReason;
		}
		
		BaseParam gpsInParam = new BaseParam();
		gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
		Map<String, Object> taskIdMap = new HashMap<String, Object>();
		taskIdMap.put("taskId", taskId);
		gpsInParam.getMapParams().put("taskInfo", taskIdMap);
		gpsInParam.getMapParams().put("unreceiveExplain", reason);
		// The body becomes
		// {"arguments":[{"deviceFlow":{...},"taskInfo":{"taskId":...},"unreceiveExplain":reason}]}.
		gpsInParam.getListParams().add(gpsInParam.getMapParams());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("arguments", gpsInParam.getListParams());
		OkHttpUtils.post(ConnactionConfig.REFUSE_RECEIVE, params,
				new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {

					@Override
					public void onFailure(IOException e) {
						closeLoadDialog();
						// Failure shows a generic toast and does not call the base callback.
						ToastUtils.showL(MyApplication.context, "提交失败");
					}

					@Override
					public void onResponse(BaseResult result) {
						closeLoadDialog();
						if (Common.SUCCESS_CODE.equals(result.getState())) {
							ToastUtils.showL(MyApplication.context, "提交成功");
							Intent intent = new Intent(XiecheSuccessActivity.this,MainActivity.class);
							startActivity(intent);
						} else {
							// Any non-success state marks the app as logged out before showing the
							// server's description.
							MyApplication.setLogined(false);
							ToastUtils.showL(MyApplication.context, result.getStateDescribe());
						}
					}
				});
	}
}
