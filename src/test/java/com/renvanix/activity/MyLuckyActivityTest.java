/*
 * Tests the red-packet records screen and its withdrawal flow, and supplies helpers used by other
 * screen tests. settings and fromSettings open Settings as the logged-in driver and return the
 * intent a row launches. rows and row read a pull-to-refresh list's data through its adapter,
 * pullUp fires the load-more callback, and answered tells when both HTTP clients have no calls
 * running. The tests switch audit tabs, page through records, retry a failed page, withdraw the
 * approved total, and check the notice text for each refused withdrawal.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallelin.yunli.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvanix.AppTest;
import com.renvanix.utils.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MyLuckyActivityTest extends AppTest {
    /** The driver's Settings (as the home screen opens it), once its score total has loaded. */
    public static SettingActivity settings() throws Exception {
        login(DRIVER, false);
        final SettingActivity settings = start(SettingActivity.class, new Intent());
        // Waiting for the score total 35 makes sure Settings has finished its first load before a
        // row is tapped.
        waitFor(() -> text(settings, R.id.my_bonus_num).equals("35"));
        return settings;
    }

    /** Taps a row of Settings and returns the intent of the screen it opens. */
    public static Intent fromSettings(int rowId) throws Exception {
        SettingActivity settings = settings();
        click(settings, rowId);
        return shadowOf(settings).getNextStartedActivity();
    }

    /** The list adapter behind a pull-to-refresh list. */
    public static Adapter rows(Activity a, int id) {
        Adapter adapter = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView().getAdapter();
        // A list with header or footer views wraps its adapter in HeaderViewListAdapter.
        // Unwrapping it makes getCount and getView address data rows only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Builds the row view at the position from the data adapter rather than from the visible
     * children, so rows that are off screen can be read too.
     */
    public static String row(Activity a, int listId, int position, int id) {
        ListView list = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
        return ((TextView) rows(a, listId).getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Pulling the list up, as the user does at its end. */
    @SuppressWarnings("unchecked")
    public static void pullUp(Activity a, int id) throws Exception {
        PullToRefreshListView list = (PullToRefreshListView) a.findViewById(id);
        // The library keeps its pull listener in the private mOnRefreshListener2 field. Reading it
        // by reflection and calling onPullUpToRefresh runs the load-more path without a gesture,
        // and settle lets the reply reach the list.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh(list);
        settle();
    }

    /** True when no request is in flight (each reply or failure has been handed to the main thread). */
    public static boolean answered() {
        // Counts only calls the two OkHttp dispatchers are executing, not calls still queued.
        return OkHttpUtils.getHttpClient().getDispatcher().getRunningCallCount()
                + OkHttpUtils.getHttpsClient().getDispatcher().getRunningCallCount() == 0;
    }

    /** What the red-packet notice opened by this intent says. */
    private static String notice(Intent intent) {
        return text(start(LuckyMsgDialogActivity.class, intent), R.id.lucky_msg_tv);
    }

    private static MyLuckyActivity openLucky() throws Exception {
        final MyLuckyActivity lucky = start(MyLuckyActivity.class, fromSettings(R.id.my_lucky_rl));
        // Both requests have returned once the total label starts with the pending-tab prefix and
        // the withdrawable amount contains a point.
        waitFor(() -> text(lucky, R.id.zongjine_tv).startsWith("待审核") && text(lucky, R.id.lucky_ktxje_num_tv).contains("."));
        return lucky;
    }

    private static Intent tixian(final MyLuckyActivity lucky) throws Exception {
        // tixian opens either the withdrawal screen or a notice, and the intent it started is
        // returned for the test to inspect.
        lucky.tixian(null);
        waitFor(() -> shadowOf(lucky).peekNextStartedActivity() != null);
        return shadowOf(lucky).getNextStartedActivity();
    }

    @Test
    public void listsRecordsByAuditTabPageByPage() throws Exception {
        final MyLuckyActivity lucky = openLucky();
        assertEquals("待审核总金额 ￥5.00", text(lucky, R.id.zongjine_tv));
        assertEquals("55.50", text(lucky, R.id.lucky_ktxje_num_tv));
        assertEquals(1, rows(lucky, R.id.my_lucky_pull_refresh_list).getCount());
        assertEquals(Arrays.asList("装车红包", "待审核", "￥5.00"), Arrays.asList(row(lucky, R.id.my_lucky_pull_refresh_list, 0, R.id.lucky_title),
                row(lucky, R.id.my_lucky_pull_refresh_list, 0, R.id.lucky_status), row(lucky, R.id.my_lucky_pull_refresh_list, 0, R.id.lucky_num)));

        click(lucky, R.id.lucky_ysh_tv);
        waitFor(() -> text(lucky, R.id.zongjine_tv).equals("已审核总金额 ￥55.50"));
        assertEquals("重复申请", row(lucky, R.id.my_lucky_pull_refresh_list, 0, R.id.lucky_status));
        assertEquals("审核通过", row(lucky, R.id.my_lucky_pull_refresh_list, 1, R.id.lucky_status));

        // Adding 11 pending records to the existing one gives 12. The first page shows 10, the
        // first pull-up adds the last 2, and the second pull-up finds no more, so the count stays
        // at 12.
        for (int i = 0; i < 11; i++) {
            backend.list("redPackets").add(Map.of("driverId", "1001", "operName", "卸车红包", "ordNo", "O00" + i, "redAmt", "1.00", "auditState", "1",
                    "auditComment", "", "auditFlag", "", "timeStamp", "2024-02-01 10:00:00"));
        }
        click(lucky, R.id.lucky_dsh_tv);
        waitFor(() -> rows(lucky, R.id.my_lucky_pull_refresh_list).getCount() == 10);
        for (int expected : new int[]{12, 12}) {
            pullUp(lucky, R.id.my_lucky_pull_refresh_list);
            assertEquals(expected, rows(lucky, R.id.my_lucky_pull_refresh_list).getCount());
        }
    }

    @Test
    public void failedPullUpAsksForTheSamePageAgain() throws Exception {
        final MyLuckyActivity lucky = openLucky();
        for (int i = 0; i < 11; i++) {
            backend.list("redPackets").add(Map.of("driverId", "1001", "operName", "卸车红包", "ordNo", "O00" + i, "redAmt", "1.00", "auditState", "1",
                    "auditComment", "", "auditFlag", "", "timeStamp", "2024-02-01 10:00:00"));
        }
        click(lucky, R.id.lucky_dsh_tv);
        waitFor(() -> rows(lucky, R.id.my_lucky_pull_refresh_list).getCount() == 10);
        // A failed pull-up must not move the page on. Otherwise the retry would fetch page three
        // and the count would stay at 10 rather than reaching 12.
        backend.down.add("getDriverRedAmtList");
        pullUp(lucky, R.id.my_lucky_pull_refresh_list);
        waitFor(MyLuckyActivityTest::answered);
        backend.down.clear();
        pullUp(lucky, R.id.my_lucky_pull_refresh_list);
        waitFor(() -> rows(lucky, R.id.my_lucky_pull_refresh_list).getCount() == 12);
    }

    @Test
    public void withdrawsTheApprovedTotalToWechat() throws Exception {
        // The controller is kept so the screen can later be paused and resumed, which reloads the
        // amounts after the withdrawal.
        ActivityController<MyLuckyActivity> controller = Robolectric.buildActivity(MyLuckyActivity.class, fromSettings(R.id.my_lucky_rl)).setup();
        final MyLuckyActivity lucky = controller.get();
        waitFor(() -> text(lucky, R.id.lucky_ktxje_num_tv).equals("55.50"));
        Intent intent = tixian(lucky);
        assertEquals("wx_1001", intent.getStringExtra("wechatUserId"));
        final LuckyGetMoneyActivity money = start(LuckyGetMoneyActivity.class, intent);
        waitFor(() -> text(money, R.id.lucky_tv_2).equals("￥ 55.50"));
        // A successful withdrawal finishes the screen, opens the notice about the payout within
        // two working days, and sets record R2's auditState to "4".
        money.tixianAction(null);
        waitFor(money::isFinishing);
        assertEquals("申请提现后两个工作日内提现到您的微信红包。", notice(shadowOf(money).getNextStartedActivity()));
        assertEquals("4", backend.find("redPackets", "id", "R2").get("auditState"));

        // Resuming refreshes the totals. The withdrawable amount drops to 0.00, and the withdrawn
        // tab then lists the record as applied for.
        controller.pause().resume();
        waitFor(() -> text(lucky, R.id.lucky_ktxje_num_tv).equals("0.00"));
        settle();
        click(lucky, R.id.lucky_ytx_tv);
        waitFor(() -> text(lucky, R.id.zongjine_tv).startsWith("已提现"));
        assertEquals("0.00", text(lucky, R.id.lucky_ktxje_num_tv));
        assertEquals("已申请提现", row(lucky, R.id.my_lucky_pull_refresh_list, 0, R.id.lucky_status));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void withdrawalNeedsFiftyAndOneBoundWechat() throws Exception {
        final MyLuckyActivity lucky = openLucky();
        Intent intent = tixian(lucky);
        // R2 is cut to 20.00 after the intent was taken, so the withdrawal screen loads an amount
        // below 50 and refuses with a toast.
        backend.find("redPackets", "id", "R2").put("redAmt", "20.00");
        final LuckyGetMoneyActivity money = start(LuckyGetMoneyActivity.class, intent);
        waitFor(() -> text(money, R.id.lucky_tv_2).startsWith("￥"));
        money.tixianAction(null);
        assertEquals("金额在50及以上才可以提现", toast());

        // refreshContent(true) reloads the records screen so it also sees 20.00. From then on,
        // tixian opens a notice instead of the withdrawal screen.
        lucky.refreshContent(true);
        waitFor(() -> text(lucky, R.id.lucky_ktxje_num_tv).equals("20.00"));
        assertEquals("您当前金额不足50，还不能申请提现！", notice(tixian(lucky)));
        // The amount stays at 20.00, yet adding a second id and then clearing all ids each yields
        // a binding notice. The binding checks therefore come before the amount check.
        List<String> wechat = (List<String>) backend.find("users", "userId", "1001").get("wechat");
        wechat.add("wx_other");
        assertEquals("多个微信绑定了示例平台账号提示：你的示例平台账号被多个微信账号绑定，不能申请提现！", notice(tixian(lucky)));
        wechat.clear();
        assertEquals("申请提现需要到“示例平台”微信公众号绑定您的示例平台账号！", notice(tixian(lucky)));
    }
}
