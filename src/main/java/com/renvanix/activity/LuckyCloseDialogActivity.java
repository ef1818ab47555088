/*
 * Shows a closed red packet whose amount arrives as the redAmt extra. openLucky reveals the
 * amount, and the back, my-packets and packet handlers do nothing until the packet has been
 * opened, which they detect by hongbao_iv1 being visible.
 */
package com.renvanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvanix.base.BaseActivity;
import com.renvanix.utils.ToastUtils;
import com.dallelin.yunli.R;

public class LuckyCloseDialogActivity extends BaseActivity {
	private ImageView hongbao_iv, hongbao_iv1;
	private LinearLayout hongbao_ll;
	private TextView money_tv;
	private String redAmt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lucky_close_dialog);

		hongbao_iv = (ImageView) findViewById(R.id.hongbao_iv);
		hongbao_iv1 = (ImageView) findViewById(R.id.hongbao_iv1);
		hongbao_ll = (LinearLayout) findViewById(R.id.hongbao_ll);
		money_tv = (TextView) findViewById(R.id.money_tv);
		// Read as a Serializable and cast, so the sender must put a String under redAmt.
		redAmt = (String) getIntent().getSerializableExtra("redAmt");
	}

	public void openLucky(View view) {
		// Opening swaps the closed image for the opened image and the amount panel; the visibility
		// of hongbao_iv1 is the only record that this happened.
		hongbao_iv1.setVisibility(View.VISIBLE);

		hongbao_ll.setVisibility(View.VISIBLE);
		hongbao_iv.setVisibility(View.GONE);

		money_tv.setText(redAmt);

	}

	public void clickBack(View view) {
		if (hongbao_iv1.getVisibility() == View.VISIBLE) {
			finish();
		}

	}

	/**
	 * Opens MyLuckyActivity and finishes this dialog so that Back does not return to it.
	 */
	public void myLucky(View view) {
		if (hongbao_iv1.getVisibility() == View.VISIBLE) {
			Intent intent = new Intent(LuckyCloseDialogActivity.this,
					MyLuckyActivity.class);
			startActivity(intent);
			finish();
		}
	}

	public void clickLucky(View view) {
		if (hongbao_iv1.getVisibility() == View.VISIBLE) {
			ToastUtils.showL(LuckyCloseDialogActivity.this, "nothing");
		}
	}

}
