/*
 * Shows the activity_positive layout with no logic of its own.
 */
package com.renvanix.activity;

import android.os.Bundle;

import com.renvanix.base.BaseActivity;
import com.dallelin.yunli.R;

public class PosiitiveActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_positive);
	}
}
