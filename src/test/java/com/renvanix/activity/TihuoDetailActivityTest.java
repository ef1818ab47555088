/*
 * Tests the lading history and the detail it opens. The test switches OrderActivity to its second
 * tab, searches the single lading TH012, and opens it. The detail must show its texts and the
 * pound image uploaded into the backend's lading 12, and a tap on the image must pass the same
 * value to ImageActivity.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallelin.yunli.R;
import com.renvanix.AppTest;

import org.junit.Test;

import java.util.Map;

public class TihuoDetailActivityTest extends AppTest {
    @SuppressWarnings("unchecked")
    @Test
    public void ladingHistoryWithSearchOpensTheDetailWithItsPoundImage() throws Exception {
        MainActivity home = start(MainActivity.class, login(DRIVER, false));
        String pound = uploadImage();
        ((Map<String, Object>) backend.find("ladings", "ladingId", "12").get("loading")).put("poundImg", pound);
        click(home, R.id.main_mission);
        OrderActivity orders = next(OrderActivity.class);
        orders.findViewById(R.id.main_rad_yundan2).performClick();
        final ListView list = (ListView) orders.findViewById(R.id.order_list);
        // Tapping the second radio swaps the adapter, so the wait checks for a TihuoAdapter as
        // well as one row.
        waitFor(() -> list.getAdapter() instanceof com.renvanix.adapter.TihuoAdapter && list.getAdapter().getCount() == 1);
        assertEquals("提货单号：TH012", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.order_list_order_orderid)).getText().toString());
        // "TH013" matches nothing; "TH01" matches TH012 again, so position 0 is that lading when
        // clicked.
        type(orders, R.id.order_searchinput, "TH013");
        assertEquals(0, list.getAdapter().getCount());
        type(orders, R.id.order_searchinput, "TH01");
        list.performItemClick(null, 0, 0);

        final TihuoDetailActivity detail = next(TihuoDetailActivity.class);
        // The detail texts come from a reply, so the test waits for the number field to fill
        // before asserting.
        waitFor(() -> text(detail, R.id.order_detail_dingdan).length() > 0);
        assertEquals("气源地：气源B", text(detail, R.id.order_detail_xianlu));
        assertEquals("提货单号：TH012", text(detail, R.id.order_detail_dingdan));
        assertEquals("25500", text(detail, R.id.order_detail_zhuangche_zhongliang));
        waitFor(() -> ((ImageView) detail.findViewById(R.id.order_detail_zhuangche_bnangdan)).getDrawable() != null);
        click(detail, R.id.order_detail_zhuangche_bnangdan);
        // The image tap must hand the exact uploaded value to ImageActivity.
        assertEquals(pound, started(ImageActivity.class).getStringExtra("img"));
    }
}
