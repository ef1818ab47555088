/*
 * Tests the driver's waybill history list, which is opened from the mission button on the home
 * screen. The first test reads the single history row and narrows and restores it through the
 * search field. The second test holds the backend's getHistoryTaskList reply with a latch and
 * refreshes while that reply is still queued. It checks that the list then holds the waybill once,
 * and that clicking rows during a second held reload leaves one row.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallelin.yunli.R;
import com.renvanix.AppTest;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

public class OrderActivityTest extends AppTest {
    @Test
    public void waybillHistoryOfTheLastMonthWithSearch() throws Exception {
        click(start(MainActivity.class, login(DRIVER, false)), R.id.main_mission);
        OrderActivity orders = next(OrderActivity.class);
        final ListView list = (ListView) orders.findViewById(R.id.order_list);
        // The adapter is set only after the reply arrives, so the null check must come before
        // getCount; a count of 1 is the one finished waybill in the backend data.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("气源B-站A", ((TextView) row.findViewById(R.id.order_list_item_xianlu)).getText().toString());
        assertEquals("运单号：O003", ((TextView) row.findViewById(R.id.order_list_order_orderid)).getText().toString());
        assertEquals("已完成", ((TextView) row.findViewById(R.id.order_list_item_stutes)).getText().toString());
        // "O9" matches no waybill number, so the filtered list is empty.
        type(orders, R.id.order_searchinput, "O9");
        assertEquals(0, list.getAdapter().getCount());
        // Clearing the search text restores the full list of one row.
        type(orders, R.id.order_searchinput, "");
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void refreshWhileAReplyIsPendingListsEachWaybillOnce() throws Exception {
        click(start(MainActivity.class, login(DRIVER, false)), R.id.main_mission);
        CountDownLatch held = new CountDownLatch(1);
        // The latch is registered before OrderActivity starts, so its first history request blocks
        // in the backend until countDown.
        backend.held.put("getHistoryTaskList", held);
        OrderActivity orders = next(OrderActivity.class);
        final ListView list = (ListView) orders.findViewById(R.id.order_list);
        held.countDown();
        // The first reply is in, waiting on the main thread, when the user pulls to refresh.
        for (long end = System.currentTimeMillis() + 10000; !MyLuckyActivityTest.answered(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        // The refresh is fired while the first reply is still pending, so both replies land; the
        // list must still count 1, not 2.
        orders.onRefresh();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        settle();
        assertEquals(1, list.getAdapter().getCount());

        // Idling the main looper runs the pending layout, so getChildCount counts laid-out rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        // A fresh latch holds the second refresh's reply, so the clicks below reach rows while a
        // reload is pending.
        backend.held.put("getHistoryTaskList", held = new CountDownLatch(1));
        orders.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each visible child is clicked with its adapter position, which is the first visible
            // position plus its index.
            list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
        }
        held.countDown();
        waitFor(() -> list.getChildCount() == 1);
    }
}
