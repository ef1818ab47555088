/*
 * Shows the static activity_czzn layout and has no behavior beyond the base activity.
 */
package com.renvanix.activity;

import android.os.Bundle;

import com.renvanix.base.BaseActivity;
import com.dallelin.yunli.R;

public class CZZNActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_czzn);
    }

}
