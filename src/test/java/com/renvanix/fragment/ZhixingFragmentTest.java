package com.renvanix.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dallelin.yunli.R;
import com.renvanix.CarrierTest;
import com.renvanix.activity.GuanLianActivity;
import com.renvanix.activity.SelectChetouAttrActivity;
import com.renvanix.activity.SelectPaiChengAttrActivity;

import org.junit.Test;

import java.util.Map;

public class ZhixingFragmentTest extends CarrierTest {

    private ListView running() throws Exception {
        home();
        ((ViewPager) home.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        ListView list = list(page(ZhixingFragment.class), R.id.inprogress_pull_refresh_list);
        row(list, "运单号：W001");
        settle();
        return list;
    }

    @Test
    public void runningWaybillIsReassigned() throws Exception {
        ListView list = running();
        View row = row(list, "运单号：W001");
        assertEquals("张三丰 13800000001", text(row, R.id.jingjia_sijiInput));
        assertEquals(View.GONE, row(list, "运单号：W002").findViewById(R.id.jingjia_btn_qrpc).getVisibility());
        row.findViewById(R.id.jingjia_sijiInput).performClick();
        pick(home, SelectPaiChengAttrActivity.class, "王五", R.id.driver_select_btn);
        row.findViewById(R.id.jingjia_btn_qrpc).performClick();
        waitFor(() -> "提交成功".equals(toast()));
        Map<String, Object> t = backend.find("tasks", "taskId", "T1");
        assertEquals("0I 1002 102", t.get("taskState") + " " + t.get("driverId") + " " + t.get("truckTouId"));
    }

    @Test
    public void ladingCheckSkippedThenBusyDriverSubmittedAnyway() throws Exception {
        View row = row(running(), "运单号：W001");
        row.findViewById(R.id.jingjia_chetouInput).performClick();
        pick(home, SelectChetouAttrActivity.class, "冀A0002", R.id.chetou_select_btn);
        row.findViewById(R.id.jingjia_btn_qrpc).performClick();
        Intent asked = startedForResult(home, GuanLianActivity.class);
        GuanLianActivity link = start(GuanLianActivity.class, asked);
        click(link, R.id.main_zhuangche);
        shadowOf(home).receiveResult(asked, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
        assertEquals("冀A0002", text(row, R.id.jingjia_chetouInput));
        dialog().getDialog().findViewById(R.id.dialog_message_button1).performClick();
        waitFor(() -> "提交成功".equals(toast()));
        assertEquals("102", backend.find("tasks", "taskId", "T1").get("truckTouId"));
    }

    @Test
    public void ladingIsReassignedThenCancelled() throws Exception {
        ListView list = running();
        page(ZhixingFragment.class).findViewById(R.id.main_rad_yundan2).performClick();
        assertEquals("更改排程", text(row(list, "提货单号：TH012"), R.id.jingjia_btn_qrpc));
        View row = row(list, "提货单号：TH013");
        assertEquals("重新分配", text(row, R.id.jingjia_btn_qrpc));
        row.findViewById(R.id.jingjia_sijiInput).performClick();
        pick(home, SelectPaiChengAttrActivity.class, "王五", R.id.driver_select_btn);
        row.findViewById(R.id.jingjia_btn_qrpc).performClick();
        waitFor(() -> "提交成功".equals(toast()));
        Map<String, Object> lading = backend.find("ladings", "ladingId", "13");
        assertEquals("1002 33", ((Map<?, ?>) lading.get("dispatch")).get("driverId") + " " + ((Map<?, ?>) lading.get("dispatch")).get("id"));

        settle();
        row(list, "提货单号：TH013").findViewById(R.id.jingjia_btn_quxiao).performClick();
        View input = dialog().getDialog().getWindow().getDecorView();
        ((EditText) input.findViewById(R.id.quxiaoinput)).setText("客户取消");
        input.findViewById(R.id.dialog_message_button1).performClick();
        waitFor(() -> "CANCELED".equals(lading.get("status")));
        assertEquals("客户取消", lading.get("cancelReason"));
    }
}
