/*
 * Tests the per-area truck selection screen of the carrier report, which is opened through
 * ShangbaoFragmentTest's openReport and openArea helpers. The tests tap truck rows and open the
 * picker that a row field starts for a result. They hand the picked entry back with receiveResult,
 * then commit and check either the reportMap extra or the report stored in the backend. Other
 * tests cover the arrival-time date picker of area 0, the read-only ReportCarsLookActivity, and
 * the colour mark of a driver whose certificate is about to expire. Each test seeds or edits
 * backend.store before opening the screens.
 */
package com.renvanix.activity;

import static com.renvanix.fragment.ShangbaoFragmentTest.commit;
import static com.renvanix.fragment.ShangbaoFragmentTest.openArea;
import static com.renvanix.fragment.ShangbaoFragmentTest.openReport;
import static com.renvanix.fragment.ShangbaoFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dallelin.yunli.R;
import com.renvanix.AppTest;
import com.renvanix.utils.DateUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ReportCarsSelectActivityTest extends AppTest {
    /**
     * A tap toggles the row's selection: picksTrailerAndDriverEachForOneTruckOnly taps row 0 twice
     * so that it is selected and then unselected again.
     */
    private static void tapRow(Activity select, int position) {
        ((ListView) select.findViewById(R.id.listView)).performItemClick(null, position, position);
    }

    /** Taps a field of a truck row, picks the entry at position in the picker it opens and hands the choice back. */
    private static void pick(final Activity select, int row, int field, int position, int button) throws Exception {
        // The picker is started by the test itself from the intent the select screen asked for,
        // because the framework does not launch it.
        ListView rows = (ListView) select.findViewById(R.id.listView);
        assertTrue(rows.getAdapter().getView(row, null, rows).findViewById(field).performClick());
        Intent request = shadowOf(select).getNextStartedActivityForResult().intent;
        // The class is resolved from the intent's component name, so the same helper serves
        // whichever picker a field opens; a copy of the request is passed so the original still
        // matches in receiveResult.
        final Activity picker = start((Class<? extends Activity>) Class.forName(request.getComponent().getClassName()), new Intent(request));
        final ListView list = (ListView) picker.findViewById(R.id.cys_paicheng_auto_list);
        // The picker list fills asynchronously, and a count greater than position guarantees the
        // wanted row exists.
        waitFor(() -> list.getAdapter().getCount() > position);
        assertTrue(list.getAdapter().getView(position, null, list).findViewById(button).performClick());
        // This delivers the picker's result code and intent to the select screen as the reply to
        // its original request.
        shadowOf(select).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Returns the tv_report_chetou, tv_report_chepai, tv_report_driver and tv_report_supercargo
     * texts of one row, in the order the assertions list them.
     */
    private static List<String> rowTexts(Activity select, int position) {
        return Arrays.asList(row(select, R.id.listView, position, R.id.tv_report_chetou), row(select, R.id.listView, position, R.id.tv_report_chepai),
                row(select, R.id.listView, position, R.id.tv_report_driver), row(select, R.id.listView, position, R.id.tv_report_supercargo));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void picksTrailerAndDriverEachForOneTruckOnly() throws Exception {
        // Area index 1 holds two trucks in the backend data, and no truck is selected yet, so zero
        // trucks are available.
        ReportCarsSelectActivity select = openArea(openReport(), 1);
        assertEquals("宁波北仑", text(select, R.id.cb_select));
        assertEquals("可用车辆：0", text(select, R.id.tv_available_trucks));
        assertEquals(Arrays.asList("冀A0001", "冀B0002挂", "张三丰", "李四"), rowTexts(select, 0));
        assertEquals(Arrays.asList("冀A0002", "冀B0003挂", "王五", ""), rowTexts(select, 1));
        ListView rows = (ListView) select.findViewById(R.id.listView);
        // The arrival-time field is hidden for this area; area 0 in the next test shows it.
        assertFalse(rows.getAdapter().getView(0, null, rows).findViewById(R.id.layout_time).isShown());

        tapRow(select, 1);
        // Giving row 1 the first trailer and the first driver takes them off row 0, which is left
        // with empty texts: each trailer and driver belongs to one truck only.
        pick(select, 1, R.id.tv_report_chepai, 0, R.id.chepai_select_btn);
        pick(select, 1, R.id.tv_report_driver, 0, R.id.driver_select_btn);
        assertEquals(Arrays.asList("冀A0001", "", "", "李四"), rowTexts(select, 0));
        assertEquals(Arrays.asList("冀A0002", "冀B0002挂", "张三丰", ""), rowTexts(select, 1));

        // Selecting row 0 as well raises the count to 2, but row 0 now lacks a trailer and a
        // driver, so commit shows the required-fields toast and the screen stays open.
        tapRow(select, 0);
        assertEquals("可用车辆：2", text(select, R.id.tv_available_trucks));
        select.commit(null);
        assertEquals("请完善必填信息", toast());
        assertFalse(select.isFinishing());

        // The second tap unselects row 0, so only the complete row 1 is committed, with result
        // code 100 and one truck in reportMap.
        tapRow(select, 0);
        select.commit(null);
        assertEquals(100, shadowOf(select).getResultCode());
        Map<String, Object> area = (Map<String, Object>) shadowOf(select).getResultIntent().getSerializableExtra("reportMap");
        assertEquals(1, area.get("truckCount"));
        Map<String, Object> truck = ((List<Map<String, Object>>) area.get("reportTrucks")).get(0);
        // These are the ids of row 1's own tractor and of the trailer and driver moved over from
        // row 0.
        assertEquals(Arrays.asList("102", "201", "1001"), Arrays.asList(truck.get("tractorId"), truck.get("semitrailerId"), truck.get("driverId")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void zhoushanTruckNeedsItsArrivalTimeAndKeepsItWhenReopened() throws Exception {
        final CYSMainActivity main = openReport();
        ReportCarsSelectActivity select = openArea(main, 0);
        ListView rows = (ListView) select.findViewById(R.id.listView);
        assertEquals(1, rows.getCount());
        assertEquals(Arrays.asList("冀A0001", "冀B0002挂", "张三丰", "李四"), rowTexts(select, 0));
        // The only truck is selected but has no arrival time yet, so commit is refused.
        tapRow(select, 0);
        select.commit(null);
        assertEquals("请完善必填信息", toast());

        // With current year Y, the loop first picks January 5 of Y-1, which lies in the past, and
        // then January 5 of Y+1, which is accepted.
        int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
        for (int year : new int[]{next - 2, next}) {
            assertTrue(rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_report_time).performClick());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            DatePicker date = (DatePicker) dialog.findViewById(R.id.datePicker);
            date.updateDate(year, 0, 5);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
        // The latest toast is the rejection of the past date; the later valid pick raises no
        // toast.
        assertEquals("预计到达时间应晚于当前时间", toast());
        String time = row(select, R.id.listView, 0, R.id.tv_report_time);
        // The shown time is the picked date followed by a space and a time part.
        assertTrue(time, time.startsWith(next + "-01-05 "));
        commit(main, select);

        // Reopening area 0 from the same main screen must show the time committed before.
        select = openArea(main, 0);
        assertEquals(time, row(select, R.id.listView, 0, R.id.tv_report_time));
        commit(main, select);
        assertEquals(100, shadowOf(select).getResultCode());
        click(main, R.id.shangbao_btn_submit);
        waitFor(() -> text(main, R.id.shangbao_status_tv).equals("已上报"));
        // The backend keys reports by "2001/" plus tomorrow's date, and holds each area's truck
        // list under the area name; requireArriveTime is compared as DateUtils.date2mill of the
        // shown text.
        Map<String, Object> report = (Map<String, Object>) ((Map<String, Object>) backend.store.get("reports")).get("2001/" + DateUtils.getTomorrowDate());
        assertEquals(DateUtils.date2mill(time), ((List<Map<String, Object>>) report.get("舟山本岛")).get(0).get("requireArriveTime"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void looksAtOneAreasReportedTrucks() throws Exception {
        ((Map<String, Object>) backend.store.get("reports")).put("2001/" + DateUtils.getTomorrowDate(),
                Map.of("submittedAt", "", "宁波北仑", List.of(Map.of("tractorId", "101", "tractorLicensePlate", "冀A0001"))));
        // The seeded report gives 宁波北仑 one reported truck, which the look screen must show.
        CYSMainActivity main = openReport();
        TableLayout table = (TableLayout) main.findViewById(R.id.grid_shangbao);
        // Clicking the first cell of the table's second row starts the look screen for that area.
        assertTrue(((TableRow) table.getChildAt(1)).getChildAt(0).performClick());
        ReportCarsLookActivity look = start(ReportCarsLookActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("宁波北仑", text(look, R.id.tv_area));
        assertEquals("可用车辆：1", text(look, R.id.tv_available_trucks));
        assertEquals("冀A0001", row(look, R.id.gridView, 0, R.id.tv_truckno));
        // back(null) must finish the look screen.
        look.back(null);
        assertTrue(look.isFinishing());
    }

    @Test
    public void zhoushanDriverSearchKeepsTheExpiringCertificateMark() throws Exception {
        // Driver 1001 is flagged CERTIFICATEWILLEXPIRE before the screen loads, so the picker
        // receives the flag.
        backend.find("users", "userId", "1001").put("certificateStatus", "CERTIFICATEWILLEXPIRE");
        ReportCarsSelectActivity select = openArea(openReport(), 0);
        ListView rows = (ListView) select.findViewById(R.id.listView);
        assertTrue(rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_report_driver).performClick());
        Activity picker = start(SelectPaiChengAttrActivity.class, new Intent(shadowOf(select).getNextStartedActivityForResult().intent));
        final ListView list = (ListView) picker.findViewById(R.id.cys_paicheng_auto_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Searching for "张" must keep the mark; the driver name's text colour stays #f3c72d after
        // filtering.
        type(picker, R.id.paicheng_search_et, "张");
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.driver_name_tv);
        assertEquals("张三丰", name.getText().toString());
        assertEquals(Color.parseColor("#f3c72d"), name.getCurrentTextColor());
    }
}
