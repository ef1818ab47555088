/*
 * Drives the carrier's bid screen for one compete the way the bidding list opens it. It types a
 * quote and its bounds, submits, and checks that the offer stored in the fake backend carries the
 * reference kilometres passed in the intent. Login must come before the activity starts, so open()
 * logs the carrier in first.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dallelin.yunli.R;
import com.renvanix.CarrierTest;

import org.junit.Test;

import java.util.Map;

public class JishiDetailActivityTest extends CarrierTest {

    /** The bid screen as the bidding list opens it for compete C1, not yet offered ("02"). */
    private JishiDetailActivity open() throws Exception {
        login(CARRIER, true);
        // Every extra is passed as a string, including weight and kilometres. jrnId is empty, and
        // refKm "55" is the value the last assertion expects back in the stored offer.
        Intent intent = new Intent().putExtra("competeId", "C1").putExtra("sourceName", "气源B").putExtra("stationName", "站A")
                .putExtra("planLoadDate", "2099/01/05").putExtra("planUnloadDate", "2099/01/06").putExtra("createCompanyName", "示例燃气")
                .putExtra("planLoadWeight", "1250").putExtra("refKm", "55").putExtra("isOffer", "02").putExtra("jrnId", "");
        return start(JishiDetailActivity.class, intent);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void quoteTypedFromItsPointIsSentWithTheReferenceKilometres() throws Exception {
        JishiDetailActivity bid = open();
        // A lone point is typed first and then ".35", so the quote is entered starting from its
        // decimal point. The reference freight label must still show a figure for it.
        type(bid, R.id.jishi_yunjia_tv2, ".");
        type(bid, R.id.jishi_yunjia_tv2, ".35");
        assertEquals("438", text(bid, R.id.jishi_cankao_yunfei_tv_2));
        type(bid, R.id.jishi_qitou_qicha_fw_tv_2, "0.5");
        type(bid, R.id.jishi_youtou_qicha_fw_tv_2, "0.5");
        type(bid, R.id.jishi_biaozhun_yache_tv_2, "2");
        type(bid, R.id.jishi_yache_dangjia_tv_2, "100");
        click(bid, R.id.detail_submit_btn_2);
        waitFor(() -> "提交成功".equals(toast()));
        // The offer is read from the compete's bids map under the key "2001". Either cast fails if
        // the map is absent, which would end the test before the kilometre check.
        Map<String, Object> offer = (Map<String, Object>) ((Map<String, Object>) backend.find("competes", "competeId", "C1").get("bids")).get("2001");
        assertEquals("55", offer.get("kmCount"));
    }
}
