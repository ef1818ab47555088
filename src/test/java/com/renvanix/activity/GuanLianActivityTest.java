/*
 * Checks that in the carrier's linking screen, checking a second lading after a first moves the
 * single choice to it, and that confirming returns that lading as the "data" result.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.dallelin.yunli.R;
import com.renvanix.CarrierTest;
import com.renvanix.entity.CurrentTihuo;
import com.renvanix.fragment.HomeFragment;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

public class GuanLianActivityTest extends CarrierTest {

    @SuppressWarnings("unchecked")
    @Test
    public void checkingAnotherLadingMovesTheChoiceToIt() throws Exception {
        // All backend edits happen before home(), so the first fetches already see them.
        backend.find("users", "userId", "1001").put("taskAcceptType", "01");
        // A copy of lading 12 under a new id and number gives the screen two ladings to choose
        // from. Copying keeps the original record unchanged.
        Map<String, Object> second = new LinkedHashMap<String, Object>(backend.find("ladings", "ladingId", "12"));
        second.put("ladingId", "14");
        second.put("ladingNo", "TH014");
        backend.list("ladings").add(second);
        home();
        View row = row(list(page(HomeFragment.class), R.id.cyshome_pull_refresh_list), "运单号：W004");
        row.findViewById(R.id.jingjia_sijiInput).performClick();
        // A driver is picked before the confirm tap; the picker's result returns to the home
        // through pick.
        pick(home, SelectPaiChengAttrActivity.class, "张三丰", R.id.driver_select_btn);
        row.findViewById(R.id.jingjia_btn_qrpc).performClick();
        GuanLianActivity link = start(GuanLianActivity.class, startedForResult(home, GuanLianActivity.class));
        ((View) find(link.findViewById(R.id.guanlian_lin_yundan), "TH012").getParent().getParent()).performClick();
        ((View) find(link.findViewById(R.id.guanlian_lin_yundan), "TH014").getParent().getParent()).performClick();
        // In this screen mian_checkmap is the button that returns the current choice.
        click(link, R.id.mian_checkmap);
        assertEquals(Activity.RESULT_OK, shadowOf(link).getResultCode());
        assertEquals("TH014", ((CurrentTihuo) shadowOf(link).getResultIntent().getSerializableExtra("data")).getLadingNo());
    }
}
