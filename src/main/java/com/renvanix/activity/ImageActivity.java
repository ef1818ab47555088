/*
 * Image viewer that shows a loading dialog, then passes the "img" extra, appended to the image
 * base path, to OkHttpUtils.loadImg for the image view.
 */
package com.renvanix.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.android.utils.StringUtils;
import com.renvanix.base.BaseActivity;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.OkHttpUtils;
import com.dallelin.yunli.R;

public class ImageActivity extends BaseActivity {

    private ImageView img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showLoadingDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        img = (ImageView) findViewById(R.id.image);
        downImg();
    }

    private void downImg() {
        String imgstr = getIntent().getStringExtra("img");
        if (StringUtils.isNotEmpty(imgstr)) {
            OkHttpUtils.loadImg(ConnactionConfig.IMG_BASE_PATH + imgstr,img);
        }
        // Reached whether or not an image name was given, so an empty extra never leaves the
        // dialog open.
        closeLoadDialog();
    }
}
