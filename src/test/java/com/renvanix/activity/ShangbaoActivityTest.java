/*
 * Tests the carrier's ShangbaoActivity. The backend's area list gets an extra area 上海洋山, and a
 * report names three areas, each with one truck. The test expects one row of three cells in
 * grid_shangbao, and two rows of two cells in grid_shangbao_input. Typing 2 into view id 4 and
 * submitting must put "上海洋山=2" in the toast.
 */
package com.renvanix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dallelin.yunli.R;
import com.renvanix.CarrierTest;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class ShangbaoActivityTest extends CarrierTest {

    private static int cells(TableLayout table, int row) {
        // Counts the cells of one TableRow of the table.
        return ((TableRow) table.getChildAt(row)).getChildCount();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void showsEveryAreaOfTheReplyAndTakesACountForEach() throws Exception {
        ((List<Object>) backend.store.get("areas")).add("上海洋山");
        List<Map<String, Object>> truck = List.of(Map.of("tractorId", "101", "tractorLicensePlate", "冀A0001"));
        ((Map<String, Object>) backend.store.get("reports")).put("2001/", Map.of("submittedAt", "", "舟山本岛", truck, "宁波北仑", truck, "杭州下沙", truck));
        login(CARRIER, true);
        ShangbaoActivity report = start(ShangbaoActivity.class, new Intent());
        TableLayout avail = (TableLayout) report.findViewById(R.id.grid_shangbao);
        TableLayout input = (TableLayout) report.findViewById(R.id.grid_shangbao_input);
        // The input grid fills after the reply arrives, so its rows are counted only once it has
        // children.
        waitFor(() -> input.getChildCount() > 0);
        assertEquals(1, avail.getChildCount());
        assertEquals(3, cells(avail, 0));
        assertEquals(2, input.getChildCount());
        assertEquals(2, cells(input, 0));
        assertEquals(2, cells(input, 1));

        ((EditText) report.findViewById(4)).setText("2");
        click(report, R.id.shangbao_btn_submit);
        assertTrue(toast(), toast().contains("上海洋山=2"));
    }
}
