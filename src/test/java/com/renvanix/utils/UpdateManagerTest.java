/*
 * Calls UpdateManager.checkUpdate under Robolectric twice on one activity. With server version
 * "30" the test expects no alert dialog. With "31" it expects a dialog showing the description,
 * and pressing its positive button should start an ACTION_VIEW intent for the download URL. The
 * dialog checks rely on ShadowAlertDialog keeping the latest dialog shown during the test.
 */
package com.renvanix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Test
    public void offersDownloadOnlyWhenServerVersionIsNewer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> versionInfo = new HashMap<String, Object>();
        versionInfo.put(Common.androidUrl, "http://127.0.0.1/app.apk");
        versionInfo.put(Common.androidDecription, "修复若干问题");

        versionInfo.put(Common.androidVersion, "30");
        new UpdateManager(activity).checkUpdate(versionInfo);
        // Null means the first call showed no dialog at all, so a dialog found later can only come
        // from the second call.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        versionInfo.put(Common.androidVersion, "31");
        new UpdateManager(activity).checkUpdate(versionInfo);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复若干问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click may post work to the main looper; idling the looper runs that work before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This takes the earliest intent recorded as started from the activity, which here is the
        // one the positive button started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/app.apk", intent.getDataString());
    }
}
