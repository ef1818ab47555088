/*
 * Shows the user's withdrawable total and a paged list of amount records filtered by one of three
 * audit states, and routes the withdraw action according to a server check. onResume, tab clicks
 * and pull-down call refreshContent(true); pull-up bumps the page and calls refreshContent(false).
 * Each of those reloads the total through initTotalAmt and requests the list through getDSHData
 * for the current index. The list rows, currentPage, index and totalAmt are shared between these
 * callbacks. onCreate must bind the views and the adapter first, because every later step writes
 * to them.
 */
package com.renvanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.CollectionUtils;
import com.android.utils.MapUtils;
import com.android.utils.StringUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvanix.adapter.MyLuckyAdapter;
import com.renvanix.base.BaseActivity;
import com.renvanix.base.BaseResult;
import com.renvanix.callback.GGCallback;
import com.renvanix.param.BaseParam;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.Common;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.dallelin.yunli.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyLuckyActivity extends BaseActivity {
	
	private LinearLayout lucky_btn_imgbtn; // 提现按钮
	private TextView zongjine_tv; // 总金额
	private TextView lucky_dsh_tv; // 待审核按钮
	private TextView lucky_ysh_tv; // 已审核按钮
	private TextView lucky_ytx_tv; // 已提现按钮
	private TextView lucky_dsh_line_tv; // 待审核下划线
	private TextView lucky_ysh_line_tv; // 已审核下划线
	private TextView lucky_ytx_line_tv; // 已提现下划线
	private TextView lucky_ktxje_num_tv;  //可提现金额
	/**
	 * Set only by initTotalAmt's response; stays null until the first one arrives, and keeps its last
	 * value when a response has no results.
	 */
	private String totalAmt;
	
	/**
	 * Shared with the adapter: pages are appended here, and the list is only emptied when
	 * refreshContent is called with isReset true.
	 */
	private LinkedList<Map<String, Object>> mListItems = new LinkedList<Map<String,Object>>();
	private MyLuckyAdapter mAdapter;
	/**
	 * Starts at 1. A pull-up increments it, a reset sets it back to 1, and a failed request for a
	 * later page steps it back by one.
	 */
	private int currentPage = 1;
	private PullToRefreshListView mPullRefreshListView;
	
	/**
	 * Read by refreshContent and sent to the server as auditState, so it must hold 1, 2 or 3 for a
	 * request to go out.
	 */
	private int index = 1; // 1：待审核，2：已审核，3：已提现。默认待审核
	
	/**
	 * Posts the base parameters and branches on resultCode in the first result map. Code 400901
	 * opens the message dialog with type 2, and 400909 opens it with type 3. 000000 either opens
	 * it with type 4 or opens the withdrawal screen with wechatUserId. Any other code, or an empty
	 * result, only closes the loading dialog.
	 */
	public void tixian(View v) {
		// Both callbacks close this dialog, so it never stays up after a reply or a failure.
		showLoadingDialogNSecLong(5);
		OkHttpUtils.post(ConnactionConfig.IS_BIND_WECHAT, Common.getBaseParamMap(), new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
			@Override
			public void onResponse(BaseResult p) {
				closeLoadDialog();

				List<Map<String, Object>> resultMapList = p.getResults();
				if (CollectionUtils.isNotEmpty(resultMapList)) {
					Map<String, Object> resultMap = resultMapList.get(0);
					if (resultMap != null) {
						String wechatUserId = MapUtils.getString(resultMap, "wechatUserId", "");
						String resultCode = MapUtils.getString(resultMap, "resultCode", "");
						
						if (StringUtils.equals(resultCode, "400901")) {
							Intent intent = new Intent(MyLuckyActivity.this, LuckyMsgDialogActivity.class);
							intent.putExtra("type", "2");
							startActivity(intent);
						} else if (StringUtils.equals(resultCode, "400909")) {
							Intent intent = new Intent(MyLuckyActivity.this, LuckyMsgDialogActivity.class);
							intent.putExtra("type", "3");
							startActivity(intent);
						} else if (StringUtils.equals(resultCode, "000000")) {
							// 可提现金额不足 50 时提示
							if (totalAmt != null && StringUtils.toDouble(totalAmt) < 50.0) {
								Intent intent = new Intent(MyLuckyActivity.this, LuckyMsgDialogActivity.class);
								intent.putExtra("type", "4");
								startActivity(intent);
								// Without this return, the withdrawal screen would open on top of
								// the dialog.
								return;
							}
							
							// 显示提现页面
							Intent intent = new Intent(MyLuckyActivity.this, LuckyGetMoneyActivity.class);
							intent.putExtra("wechatUserId", wechatUserId);
							startActivity(intent);
						}
					}
				}
			}

			@Override
			public void onFailure(IOException e) {
				closeLoadDialog();
				super.onFailure(e);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and again on every return to this screen, for example after the
		// withdrawal screen. It keeps the selected tab but restarts from page 1 with a fresh
		// total.
		refreshContent(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_lucky);
		
		lucky_btn_imgbtn = (LinearLayout) findViewById(R.id.lucky_btn_imgbtn);
		zongjine_tv = (TextView) findViewById(R.id.zongjine_tv);
		lucky_dsh_tv = (TextView) findViewById(R.id.lucky_dsh_tv);
		lucky_ysh_tv = (TextView) findViewById(R.id.lucky_ysh_tv);
		lucky_ytx_tv = (TextView) findViewById(R.id.lucky_ytx_tv);
		lucky_dsh_line_tv = (TextView) findViewById(R.id.lucky_dsh_line_tv);
		lucky_ysh_line_tv = (TextView) findViewById(R.id.lucky_ysh_line_tv);
		lucky_ytx_line_tv = (TextView) findViewById(R.id.lucky_ytx_line_tv);
		lucky_ktxje_num_tv = (TextView) findViewById(R.id.lucky_ktxje_num_tv);
				
		lucky_dsh_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setBtn(1);
				// index must be set before refreshContent, which picks the audit state from it.
				// setBtn only restyles the tabs.
				index = 1;
				refreshContent(true);
			}
		});
		lucky_ysh_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setBtn(2);
				index = 2;
				refreshContent(true);
			}
		});
		lucky_ytx_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setBtn(3);
				index = 3;
				refreshContent(true);
			}
		});
		
		// 上拉加载下拉刷新
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.my_lucky_pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The current date and time go into the last-updated line of the loading layout.
				String label = DateUtils.formatDateTime(MyApplication.context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				ILoadingLayout startLabels = refreshView
						.getLoadingLayoutProxy(false, true);
				startLabels.setPullLabel("上拉加载更多...");
				startLabels.setRefreshingLabel("正在载入...");
				startLabels.setReleaseLabel("放开刷新...");
				startLabels.setLastUpdatedLabel(label);

				currentPage++;
				// false keeps the loaded rows, so the next page's rows are appended after them.
				refreshContent(false);
			}

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(MyApplication.context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				ILoadingLayout startLabels = refreshView
						.getLoadingLayoutProxy(true, false);
				startLabels.setPullLabel("下拉刷新...");
				startLabels.setRefreshingLabel("正在载入...");
				startLabels.setReleaseLabel("放开刷新...");
				startLabels.setLastUpdatedLabel(label);

				refreshContent(true);
				
			}
		});
		// BOTH turns on pull-down refresh and pull-up paging together.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		// init list data
		mAdapter = new MyLuckyAdapter(this, mListItems);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(mAdapter);
	}

	/** 设置按钮显示方式 */
	protected void setBtn(int i) {
		/** 待审核按钮 */
		if (i == 1) {
			lucky_dsh_tv.setTextColor(getResources().getColor(R.color.bule_button));
			lucky_ysh_tv.setTextColor(getResources().getColor(R.color.gray_text));
			lucky_ytx_tv.setTextColor(getResources().getColor(R.color.gray_text));
			
			lucky_dsh_line_tv.setVisibility(View.VISIBLE);
			lucky_ysh_line_tv.setVisibility(View.INVISIBLE);
			lucky_ytx_line_tv.setVisibility(View.INVISIBLE);
			/** 已审核按钮 */
		} else if (i == 2) {
			lucky_dsh_tv.setTextColor(getResources().getColor(R.color.gray_text));
			lucky_ysh_tv.setTextColor(getResources().getColor(R.color.bule_button));
			lucky_ytx_tv.setTextColor(getResources().getColor(R.color.gray_text));
			
			lucky_dsh_line_tv.setVisibility(View.INVISIBLE);
			lucky_ysh_line_tv.setVisibility(View.VISIBLE);
			lucky_ytx_line_tv.setVisibility(View.INVISIBLE);
			/** 已提现按钮 */
		} else if (i == 3) {
			lucky_dsh_tv.setTextColor(getResources().getColor(R.color.gray_text));
			lucky_ysh_tv.setTextColor(getResources().getColor(R.color.gray_text));
			lucky_ytx_tv.setTextColor(getResources().getColor(R.color.bule_button));
			
			lucky_dsh_line_tv.setVisibility(View.INVISIBLE);
			lucky_ysh_line_tv.setVisibility(View.INVISIBLE);
			lucky_ytx_line_tv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Every call also reloads the withdrawable total. With isReset true the page goes back to 1 and
	 * the rows are dropped before the request, so the response replaces them rather than adding to
	 * them.
	 */
	public void refreshContent(final boolean isReset) {
		// This is a separate request from the list request below, so the two replies may arrive in
		// either order.
		initTotalAmt();
		
		if (isReset) {
			currentPage = 1;
			// The adapter is not told about the clear until the list reply calls refreshData, so
			// the old rows stay on screen until then.
			mListItems.clear();
		}
		
		// Any other index sends no list request, so no dialog opens and no reply ever stops the
		// pull indicator.
		if (index == 1) {
			getDSHData(1); // 待审核
		} else if (index == 2) {
			getDSHData(2); // 已审核
		} else if (index == 3) {
			getDSHData(3); // 已提现
		}
	}
	
	protected void initTotalAmt() {
		OkHttpUtils.post(ConnactionConfig.GET_DRIVER_TOTAL_AMT, Common.getBaseParamMap(), new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
			@Override
			public void onResponse(BaseResult p) {
				List<Map<String, Object>> resultMapList = p.getResults();
				if (CollectionUtils.isNotEmpty(resultMapList)) {
					Map<String, Object> resultMap = resultMapList.get(0);
					if (resultMap != null) {
						// A missing key yields "0", and the stored total and the label get the
						// same text.
						totalAmt = MapUtils.getString(resultMap, "totalAmt", "0");
						lucky_ktxje_num_tv.setText(totalAmt);
					}
				} else {
					// The label shows "0", but totalAmt keeps its old value, so the withdraw check
					// still uses that value.
					lucky_ktxje_num_tv.setText("0");
				}
			}

			@Override
			public void onFailure(IOException e) {
				// On failure both the label and totalAmt keep their last values.
				super.onFailure(e);
			}
		});
	}
	
	/**
	 * auditState is captured so the header label matches the tab that was asked for, even if index changes
	 * before the reply comes back. The body is one "arguments" list holding a single map with
	 * device info, the audit state and paging.
	 */
	private void getDSHData(final int auditState) {
		// Closed in both callbacks below.
		showLoadingDialogNSecLong(5);
		BaseParam gpsInParam = new BaseParam();
		gpsInParam.getMapParams().put("deviceFlow", Common.getDeviceParamMap());
		Map<String, Object> driverMoneyJrnMap = new HashMap<String, Object>();
		driverMoneyJrnMap.put("auditState", auditState);
		gpsInParam.getMapParams().put("driverMoneyJrn", driverMoneyJrnMap);
		Map<String, Object> pageUtilsMap = new HashMap<String, Object>();
		pageUtilsMap.put("currentPage", currentPage);
		pageUtilsMap.put("recordsOfPage", Common.recordsOfPage);
		gpsInParam.getMapParams().put("pageUtils", pageUtilsMap);
		// The map goes in only after all three entries are set. For page 2 of the third tab, that
		// map holds driverMoneyJrn {auditState 3} and pageUtils {currentPage 2, recordsOfPage}.
		gpsInParam.getListParams().add(gpsInParam.getMapParams());

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("arguments", gpsInParam.getListParams());
		OkHttpUtils.post(ConnactionConfig.GET_DRIVER_RED_AMT_LIST, params, new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
			@Override
			public void onResponse(BaseResult p) {
				List<Map<String, Object>> resultMapList = p.getResults();
				if (CollectionUtils.isNotEmpty(resultMapList)) {
					// Each result map rewrites the header label, so when there are several, the
					// last map's redAmount is the one shown. Rows from every map are appended.
					for (Map<String, Object> map : resultMapList) {
						String redAmount = MapUtils.getString(map, "redAmount","0");
						// auditState, not index, chooses the label text, so the label names the
						// tab that made the request.
						if(auditState == 1){
							zongjine_tv.setText(Html.fromHtml("待审核总金额 <font color='#f2aa02'>￥"+ redAmount + "</font>"));
						}else if(auditState == 2){
							zongjine_tv.setText(Html.fromHtml("已审核总金额 <font color='#f2aa02'>￥"+ redAmount + "</font>"));
						}else if(auditState == 3){
							zongjine_tv.setText(Html.fromHtml("已提现总金额 <font color='#f2aa02'>￥"+ redAmount + "</font>"));
						}
						List<Map<String, Object>> redAmtMapList = (List<Map<String, Object>>) map.get("redAmtList");
						if (CollectionUtils.isNotEmpty(redAmtMapList)) {
							for (Map<String, Object> redAmtMap : redAmtMapList) {
								// Each record is copied into a new map holding only these seven
								// fields as strings.
								Map<String, Object> itemMap = new HashMap<String, Object>();
								itemMap.put("operName", MapUtils.getString(redAmtMap, "operName"));
								itemMap.put("ordNo", MapUtils.getString(redAmtMap, "ordNo"));
								itemMap.put("redAmt", MapUtils.getString(redAmtMap, "redAmt"));
								itemMap.put("auditComment", MapUtils.getString(redAmtMap, "auditComment"));
								itemMap.put("auditFlag", MapUtils.getString(redAmtMap, "auditFlag"));
								itemMap.put("auditState", MapUtils.getString(redAmtMap, "auditState"));
								itemMap.put("timeStamp", MapUtils.getString(redAmtMap, "timeStamp"));
								
								// Rows are added at the end, so pages pile up in the order their
								// replies arrive.
								mListItems.add(itemMap);
							}
						}

					}
				}

				// Runs even when the result is empty, so a cleared list is drawn empty and the
				// loading dialog and pull indicator always stop.
				closeLoadDialog();
				// The same list instance is passed back after it has been changed, so the adapter
				// draws its current contents.
				mAdapter.refreshData(mListItems);

				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailure(IOException e) {
				closeLoadDialog();
				// Stops the pull indicator and steps back from a failed later page so it is asked again.
				mPullRefreshListView.onRefreshComplete();
				if (currentPage > 1) currentPage--;
				super.onFailure(e);
			}
		});
	}
	
}
