/*
 * Tests the driver's settings screen, reached from the home screen built by MainActivityTest. The
 * tests cover the masked driver details and the bonus count, the rows that start MyBonusActivity
 * and WebActivity, and the update dialog offered by the version row. They also cover logout and
 * the forced logout when the backend token no longer matches. Several tests edit backend.store or
 * the record returned by MainActivityTest.driver() before the action whose reply reads that
 * record.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dallelin.yunli.R;
import com.renvanix.AppTest;
import com.renvanix.service.ServiceLocationGPS;
import com.renvanix.utils.ConnactionConfig;
import com.renvanix.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

public class SettingActivityTest extends AppTest {

    /** The settings screen as the driver opens it from home. */
    private static SettingActivity settings() throws Exception {
        // The settings screen is started from the intent the home screen actually launched, so it
        // gets the same extras as it would in the app.
        click(MainActivityTest.home().get(), R.id.main_txt_setting);
        return start(SettingActivity.class, started(SettingActivity.class));
    }

    @Test
    public void settingsShowTheDriverAndOpenTheirRows() throws Exception {
        final SettingActivity settings = settings();
        assertEquals("138****0001 张*丰", text(settings, R.id.setting_name));
        assertEquals("示例物流", text(settings, R.id.setting_mobile));
        assertEquals("3.0", text(settings, R.id.tv_version));
        assertEquals("红包说明", text(settings, R.id.aboutus_tv));
        // The bonus count arrives after a request, so the test waits for "35" before tapping; the
        // tap must then pass that count as sumScore.
        waitFor(() -> "35".equals(text(settings, R.id.my_bonus_num)));
        click(settings, R.id.my_bonus);
        assertEquals("35", started(MyBonusActivity.class).getStringExtra("sumScore"));
        click(settings, R.id.setting_rel_hongbaoshuoming);
        assertEquals(ConnactionConfig.URI_MONEYNOTE, started(WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void versionRowOffersANewerVersion() throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> version = (Map<String, Object>) backend.store.get("appVersion");
        login(DRIVER, false);
        SettingActivity settings = start(SettingActivity.class, new Intent());
        version.put("androidVersion", "31");
        version.put("androidDecription", "新版本");
        click(settings, R.id.version_tv);
        // The dialog appears after a reply, so the test waits until the latest dialog exists and
        // its message is the new description.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "新版本".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void logoutClearsTheSessionAndThePushIdAndStopsGps() throws Exception {
        SettingActivity settings = settings();
        // A non-empty push id is set first, so that logout clearing it to "" can be seen in the
        // backend.
        MainActivityTest.driver().put("staffPushId", "C1");
        click(settings, R.id.btn_logout);
        started(LoginActivity.class);
        assertEquals("", PreferenceUtils.getPrefString(settings, "customerId", ""));
        // Logout must stop ServiceLocationGPS as the next stopped service.
        assertEquals(ServiceLocationGPS.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The push id is cleared through a request, so the test waits for it rather than asserting
        // at once.
        waitFor(() -> "".equals(MainActivityTest.driver().get("staffPushId")));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void state2222LogsOut() throws Exception {
        login(DRIVER, false);
        // Changing the stored token makes the session's token outdated; opening settings must then
        // land on LoginActivity with customerId cleared.
        MainActivityTest.driver().put("token", "signed-in-elsewhere");
        start(SettingActivity.class, new Intent());
        started(LoginActivity.class);
        assertEquals("", PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "customerId", ""));
    }
}
