/*
 * Checks the score history screen, opened both from Settings and from the home header, using the
 * list helpers of MyLuckyActivityTest. The total shown is the driver's 35, and each row lists a
 * reason with its points. Pulling up past the last page adds nothing, and a failed page load must
 * be retried for the same page.
 */
package com.renvanix.activity;

import static com.renvanix.activity.MyLuckyActivityTest.fromSettings;
import static com.renvanix.activity.MyLuckyActivityTest.pullUp;
import static com.renvanix.activity.MyLuckyActivityTest.row;
import static com.renvanix.activity.MyLuckyActivityTest.rows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dallelin.yunli.R;
import com.renvanix.AppTest;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MyBonusActivityTest extends AppTest {
    private static List<String> texts(MyBonusActivity bonus, int position) {
        return Arrays.asList(row(bonus, R.id.my_bonus_pull_refresh_list, position, R.id.bonus_title),
                row(bonus, R.id.my_bonus_pull_refresh_list, position, R.id.bonus_num));
    }

    @Test
    public void historyWithItsTotalFromSettings() throws Exception {
        // The total label puts the number and its unit on two lines.
        final MyBonusActivity bonus = start(MyBonusActivity.class, fromSettings(R.id.my_bonus));
        assertEquals("35\n积分", text(bonus, R.id.bonus_sum_tv));
        waitFor(() -> rows(bonus, R.id.my_bonus_pull_refresh_list).getCount() == 3);
        assertEquals(Arrays.asList("安全行驶", "+12"), texts(bonus, 0));
        assertEquals(Arrays.asList("按时卸车", "+13"), texts(bonus, 1));
        assertEquals(Arrays.asList("按时装车", "+10"), texts(bonus, 2));
        // All three records fit on one page, so pulling up must leave the count at three.
        pullUp(bonus, R.id.my_bonus_pull_refresh_list);
        assertEquals(3, rows(bonus, R.id.my_bonus_pull_refresh_list).getCount());
    }

    @Test
    public void failedPullUpAsksForTheSamePageAgain() throws Exception {
        Intent intent = fromSettings(R.id.my_bonus);
        // Ten extra records plus the three existing ones make 13: the first page holds 10 and the
        // second page the remaining 3.
        for (int i = 0; i < 10; i++) {
            backend.list("scores").add(Map.of("driverId", "1001", "cActivityReason", "安全行驶", "cActivityTimeStr", "2024-02-01 10:00", "cCreditsObtain", "1"));
        }
        final MyBonusActivity bonus = start(MyBonusActivity.class, intent);
        waitFor(() -> rows(bonus, R.id.my_bonus_pull_refresh_list).getCount() == 10);
        // Marking getScoreList as down makes the pull-up request fail, and answered waits until it
        // has returned before the service is restored. Had the failed pull advanced the page
        // number, the retry would ask for page three and the count would stay at 10 instead of
        // reaching 13.
        backend.down.add("getScoreList");
        pullUp(bonus, R.id.my_bonus_pull_refresh_list);
        waitFor(MyLuckyActivityTest::answered);
        backend.down.clear();
        pullUp(bonus, R.id.my_bonus_pull_refresh_list);
        waitFor(() -> rows(bonus, R.id.my_bonus_pull_refresh_list).getCount() == 13);
    }

    @Test
    public void totalFromTheHomeHeader() throws Exception {
        final MainActivity main = start(MainActivity.class, login(DRIVER, false));
        waitFor(() -> text(main, R.id.main_cys_3).equals("积分：35"));
        click(main, R.id.main_cys_3);
        assertEquals("35\n积分", text(next(MyBonusActivity.class), R.id.bonus_sum_tv));
    }
}
