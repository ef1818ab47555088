/*
 * Tests the simple pages: ImageActivity loads an uploaded image, and the settings rows open
 * WebActivity, CZZNActivity and PosiitiveActivity. Each click must start the named class.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dallelin.yunli.R;
import com.renvanix.AppTest;
import com.renvanix.utils.ConnactionConfig;

import org.junit.Test;

/** ImageActivity, WebActivity, CZZNActivity and PosiitiveActivity. */
public class StaticPagesTest extends AppTest {
    @Test
    public void fullScreenImageShowsTheServedImage() throws Exception {
        login(DRIVER, false);
        // The value returned by uploadImage is passed as the img extra; the drawable appears only
        // after the image is fetched, hence the wait.
        final ImageActivity image = start(ImageActivity.class, new Intent().putExtra("img", uploadImage()));
        waitFor(() -> ((ImageView) image.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void settingsOpenTheRedPacketNoteAndTheStaticPages() throws Exception {
        click(start(MainActivity.class, login(DRIVER, false)), R.id.main_txt_setting);
        SettingActivity settings = next(SettingActivity.class);
        click(settings, R.id.setting_rel_hongbaoshuoming);
        WebActivity web = next(WebActivity.class);
        assertEquals("红包说明", text(web, R.id.title_name));
        // The WebView shadow records the last URL loaded, which must be URI_MONEYNOTE.
        assertEquals(ConnactionConfig.URI_MONEYNOTE, shadowOf((WebView) web.findViewById(R.id.web_webview)).getLastLoadedUrl());
        // The settings activity is clicked again after the web page opened, so each row's target
        // is checked from the same screen.
        click(settings, R.id.layout_useCar);
        next(CZZNActivity.class);
        click(settings, R.id.setting_positive);
        next(PosiitiveActivity.class);
    }
}
