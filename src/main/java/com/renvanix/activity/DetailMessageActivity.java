/*
 * An activity that only runs the base class's creation step and sets no layout.
 */
package com.renvanix.activity;

import android.os.Bundle;

import com.renvanix.base.BaseActivity;

public class DetailMessageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
