/*
 * Covers the red-packet screens: the notice the driver home opens on first install, the envelope
 * dialog that ignores its buttons until it is opened, and the withdrawal screen refusing when more
 * than one WeChat id is bound. homeNotice starts a fresh home and scans every activity it started.
 * Calling it twice therefore shows whether the notice is offered again.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dallelin.yunli.R;
import com.renvanix.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class LuckyDialogsTest extends AppTest {
    /** The first red-packet notice the driver's home opens, or null. */
    private static Intent homeNotice() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        settle();
        // Started intents are queued. The loop drains them, skips any without a component, and
        // returns at the first notice, leaving later intents unread.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && LuckyMsgDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void firstInstallNoticeShowsItsAmountOnce() throws Exception {
        login(DRIVER, false);
        LuckyMsgDialogActivity notice = start(LuckyMsgDialogActivity.class, homeNotice());
        assertTrue(text(notice, R.id.lucky_msg_tv).contains("已获得 8.80 元红包奖励"));
        // Closing the notice records the claim, so the second homeNotice call must find no notice.
        notice.closeLucky(null);
        assertEquals("首次安装app领取红包成功", toast());
        assertTrue(notice.isFinishing());
        assertNull(homeNotice());
    }

    @Test
    public void envelopeOpensBeforeItsButtonsWork() throws Exception {
        LuckyCloseDialogActivity envelope = start(LuckyCloseDialogActivity.class, new Intent().putExtra("redAmt", "2.50"));
        // Before openLucky, back and the lucky button do nothing: the activity stays open, no
        // toast appears and the amount panel stays hidden.
        envelope.clickBack(null);
        envelope.clickLucky(null);
        assertFalse(envelope.isFinishing());
        assertNull(toast());
        assertFalse(shown(envelope, R.id.hongbao_ll));

        // Opening swaps the envelope image for the panel that shows the redAmt from the intent.
        // After that, myLucky opens the records screen and finishes the dialog.
        envelope.openLucky(null);
        assertTrue(shown(envelope, R.id.hongbao_ll));
        assertFalse(shown(envelope, R.id.hongbao_iv));
        assertEquals("2.50", text(envelope, R.id.money_tv));
        envelope.clickLucky(null);
        assertEquals("nothing", toast());
        envelope.myLucky(null);
        assertEquals(MyLuckyActivity.class.getName(), shadowOf(envelope).getNextStartedActivity().getComponent().getClassName());
        assertTrue(envelope.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void refusedWithdrawalSaysWhy() throws Exception {
        login(DRIVER, false);
        final LuckyGetMoneyActivity money = start(LuckyGetMoneyActivity.class, new Intent().putExtra("wechatUserId", "wx_1001"));
        waitFor(() -> text(money, R.id.lucky_tv_2).equals("￥ 55.50"));
        ((List<String>) backend.find("users", "userId", "1001").get("wechat")).add("wx_other");
        money.tixianAction(null);
        waitFor(() -> "未绑定微信".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(money.isFinishing());
    }
}
