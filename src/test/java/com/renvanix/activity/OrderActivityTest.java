package com.renvanix.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallelin.yunli.R;
import com.renvanix.AppTest;

import org.junit.Test;

public class OrderActivityTest extends AppTest {
    @Test
    public void waybillHistoryOfTheLastMonthWithSearch() throws Exception {
        click(start(MainActivity.class, login(DRIVER, false)), R.id.main_mission);
        OrderActivity orders = next(OrderActivity.class);
        final ListView list = (ListView) orders.findViewById(R.id.order_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("气源B-站A", ((TextView) row.findViewById(R.id.order_list_item_xianlu)).getText().toString());
        assertEquals("运单号：O003", ((TextView) row.findViewById(R.id.order_list_order_orderid)).getText().toString());
        assertEquals("已完成", ((TextView) row.findViewById(R.id.order_list_item_stutes)).getText().toString());
        type(orders, R.id.order_searchinput, "O9");
        assertEquals(0, list.getAdapter().getCount());
        type(orders, R.id.order_searchinput, "");
        assertEquals(1, list.getAdapter().getCount());
    }
}
