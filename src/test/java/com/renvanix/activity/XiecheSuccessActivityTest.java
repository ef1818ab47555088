/*
 * Tests the receipt QR screen for the unloaded task T3. It must show a QR image and the
 * not-received reason panel. Each submit must store a reason in T3's unloadInfo and start
 * MainActivity; a tapped tv_mywl option is put before the typed text.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.dallelin.yunli.R;
import com.renvanix.AppTest;
import com.renvanix.utils.ConnactionConfig;

import org.junit.Test;

import java.util.Map;

public class XiecheSuccessActivityTest extends AppTest {
    @SuppressWarnings("unchecked")
    @Test
    public void receiverQrAndNotReceivedReasonAreStored() throws Exception {
        login(DRIVER, false);
        Map<String, Object> t3 = backend.find("tasks", "taskId", "T3");
        // T3 is set to "4I" in the backend, matching the status extra passed to the screen.
        t3.put("taskState", "4I");
        Map<String, Object> unload = (Map<String, Object>) t3.get("unloadInfo");
        XiecheSuccessActivity qr = start(XiecheSuccessActivity.class, new Intent()
                .putExtra("url", ConnactionConfig.GET_RECEIPT_MESS + "?taskId=T3").putExtra("taskId", "T3").putExtra("status", "4I"));
        // The QR drawable is checked right after start, with no wait.
        assertNotNull(((ImageView) qr.findViewById(R.id.qr_image)).getDrawable());
        assertTrue(shown(qr, R.id.ewm_cause_layout));
        type(qr, R.id.et_reason, "信号差");
        click(qr, R.id.et_reason);
        // The first submit stores only the typed reason "信号差".
        click(qr, R.id.submit_ewm_btn);
        started(MainActivity.class);
        assertEquals("提交成功", toast());
        assertEquals("信号差", unload.get("unreceiveExplain"));
        click(qr, R.id.tv_mywl);
        // After tapping tv_mywl, the stored reason is "没有网络" joined to the kept text with ", ".
        click(qr, R.id.submit_ewm_btn);
        started(MainActivity.class);
        assertEquals("没有网络, 信号差", unload.get("unreceiveExplain"));
    }
}
