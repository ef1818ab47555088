/*
 * Custom LinearLayout that inflates a truck-binding panel with two spinners and two buttons, and
 * posts a request for the truck list as soon as it is constructed. The response splits trucks into
 * head and tail lists by truckType and binds each list to its spinner through a SimpleAdapter that
 * shows the val field. Clicking submit posts a binding request, and clicking close is forwarded to
 * a BtnClick registered with setBtn_close. Both requests wrap a deviceFlow map from Common into an
 * arguments list, and their results arrive on OkHttpUtils callbacks.
 */
package com.renvanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.lidroid.xutils.util.LogUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.renvanix.activity.MyApplication;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.param.StringParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.renvanix.utils.ToastUtils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定车牌 1.显示车辆信息 2.提交绑定结果
 */

public class BindingView extends LinearLayout implements View.OnClickListener {

	/**
	 * 车头 ，车尾 View
	 */
	private Spinner spn_head, spn_tail;
	/**
	 * 关闭按钮
	 */
	private Button btn_close;

	/**
	 * 提交按钮
	 */
	private Button btn_submit;

	private Context context;
	/**
	 * Adapters are created only after a non-empty truck list arrives; until then neither spinner
	 * has one.
	 */
	private SimpleAdapter ada_head, ada_tail;
	/**
	 * 车头Spinner的数据列表
	 */
	private List<Map<String, String>> truckHeadMapList = new ArrayList<Map<String, String>>();
	/**
	 * 车尾Spinner的数据列表
	 */
	private List<Map<String, String>> truckTailMapList = new ArrayList<Map<String, String>>();
	/**
	 * Receives close clicks. It stays null until setBtn_close is called, and while it is null a
	 * close click does nothing.
	 */
	private BtnClick btnclick;

	public BindingView(Context context) {
		this(context, null);
	}

	public BindingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.activity_binding, this);
		spn_head = (Spinner) findViewById(R.id.car_head);
		spn_tail = (Spinner) findViewById(R.id.car_tail);
		btn_close = (Button) findViewById(R.id.binding_close);
		btn_submit = (Button) findViewById(R.id.submit);
		btn_close.setOnClickListener(this);
		btn_submit.setOnClickListener(this);

		// The fetch starts in the constructor, so each construction of this view sends one network
		// request.
		getCarForBinding();
	}

	// 网络获取车辆列表
	private void getCarForBinding() {
		BaseParam gpsInParam = new BaseParam();
		gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
		// The map holding deviceFlow is also the first element of the list sent as arguments,
		// giving a body shaped like arguments: [ {deviceFlow: ...} ].
		gpsInParam.getListParams().add(gpsInParam.getMapParams());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("arguments", gpsInParam.getListParams());

		OkHttpUtils
				.post(ConnactionConfig.GET_TRUCK_LIST,
						params,
						new GGCallback<BaseResult>(new GsonParser<BaseResult>(
								BaseResult.class)) {

							@Override
							public void onResponse(BaseResult baseResult) {
								// baseResult.getResults()集合不为空
								List<Map<String, Object>> resultMapList = baseResult
										.getResults();
								// A null or empty result leaves the spinners without an adapter.
								if (resultMapList != null
										&& resultMapList.size() > 0) {
									for (Map<String, Object> map : resultMapList) {
										// Each result holds a truckInfo map; its truckId goes
										// under key and its truckNo under val, the only field a
										// spinner row shows.
										Map<String, Object> truckInfo = (Map<String, Object>) map
												.get("truckInfo");
										// 下拉框data需要map
										Map<String, String> hashmap = new HashMap<String, String>();
										hashmap.put("key",
												(String) truckInfo.get("truckId"));
										hashmap.put("val",
												(String) truckInfo.get("truckNo"));
										LogUtils.e(truckInfo.get("truckId")
												+ ":"
												+ truckInfo.get("truckNo"));
										String truckType = (String) truckInfo
												.get("truckType"); // "2":车尾
										// A truckType of 2 goes to the tail spinner; any other
										// value, a missing one included, goes to the head spinner.
										if ("2".equals(truckType)) {
											truckTailMapList.add(hashmap);
										} else {
											truckHeadMapList.add(hashmap);
										}
									}
									// The lists are appended to rather than cleared, and both
									// adapters are rebuilt from them here.
									ada_head = new SimpleAdapter(context,
											truckHeadMapList,
											R.layout.binding_item,
											new String[] { "val" },
											new int[] { R.id.bingding_chepai });
									spn_head.setAdapter(ada_head);
									ada_tail = new SimpleAdapter(context,
											truckTailMapList,
											R.layout.binding_item,
											new String[] { "val" },
											new int[] { R.id.bingding_chepai });
									spn_tail.setAdapter(ada_tail);
								}
							}

							@Override
							public void onFailure(IOException e) {
								// Failures are logged under the yunliHttp tag and shown as a long
								// toast.
								Log.w("yunliHttp", e);
								ToastUtils.showL(MyApplication.context,
										"上传图片失败");
							}
						});
	}

	// 发送绑定提交
	private void sendBinding() {
		BaseParam gpsInParam = new BaseParam();
		gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
		gpsInParam.getListParams().add(gpsInParam.getMapParams());
		/**
		 * 发送提交任务绑定
		 */
		Map<String, Object> taskMap = new HashMap<String, Object>();
		taskMap.put("taskId", "43C62CADF0532162E350CB4514EC4336");
		taskMap.put("truckPaiId", "79c74c823d3b77988395ff35a92f5c51");
		taskMap.put("truckPaiNo", "鄂A22222");
		taskMap.put("truckTouId", "01613705679d2185820be2e0043743ed");
		taskMap.put("truckTouNo", "冀A6608");

		Map<String, Object> taskInfoMap = new HashMap<String, Object>();
		taskInfoMap.put("taskInfo", taskMap);

		// The argument list ends up as the deviceFlow map followed by a map whose taskInfo key
		// holds taskId plus the truckPai and truckTou id and number fields.
		gpsInParam.getListParams().add(taskInfoMap);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("arguments", gpsInParam.getListParams());

		OkHttpUtils.post(ConnactionConfig.UPLOAD_BINDING, params,
				new GGCallback<String>(new StringParser()) {

					@Override
					public void onResponse(Response response) throws IOException {
						LogUtils.d(response.toString());
						// A success toast appears only for a successful HTTP status; other
						// responses are only logged.
						if (response.isSuccessful()) {
							ToastUtils.showL(MyApplication.context, "提交成功");
						}
					}

					@Override
					public void onFailure(Request request, IOException e) {
						Log.w("", e);
						ToastUtils.showL(MyApplication.context, "提交失败");
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the submit button sends the binding; close does not.
		if (v.getId() == R.id.submit) {
			sendBinding();
		}
		// Close is forwarded only when a listener is set, and a submit click falls to the default
		// branch here.
		if (btnclick != null) {
			switch (v.getId()) {
			case R.id.binding_close:
				btnclick.closeBtn();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Registers the close callback; a later call replaces the earlier one.
	 */
	public void setBtn_close(BtnClick btnclick) {
		this.btnclick = btnclick;
	}

	/**
	 * Callback the host implements to react to the close button.
	 */
	public interface BtnClick {
		public void closeBtn();
	}
}
