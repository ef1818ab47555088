/*
 * Robolectric tests of the carrier's capacity report page, page 3 of the carrier home. The page
 * shows tomorrow's areas with truck counts and loads another date's report through a date picker.
 * Trucks are chosen per area on a selection screen, and the report is then submitted. The test
 * backend keeps reports under keys such as "2001/20990105". The public helpers are the steps the
 * tests chain: openReport opens the page, openArea taps an area and returns its truck screen, and
 * commit hands that screen's result back to the page.
 */
package com.renvanix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dallelin.yunli.R;
import com.renvanix.AppTest;
import com.renvanix.activity.CYSMainActivity;
import com.renvanix.activity.MyApplication;
import com.renvanix.activity.ReportCarsSelectActivity;
import com.renvanix.utils.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ShangbaoFragmentTest extends AppTest {
    /** The carrier's home on page 3 (上报), once the report for tomorrow has loaded. */
    public static CYSMainActivity openReport() throws Exception {
        // login(CARRIER, true) yields the intent the home starts with. Tapping hintview4 moves to
        // the report page.
        final CYSMainActivity main = start(CYSMainActivity.class, login(CARRIER, true));
        click(main, R.id.hintview4);
        // The area grid exists only after the page is shown and fills only after the report loads,
        // so the wait covers both.
        waitFor(() -> main.findViewById(R.id.grid_report_count) != null
                && ((GridView) main.findViewById(R.id.grid_report_count)).getCount() > 0);
        return main;
    }

    /** A text of a row (or grid cell) as its adapter draws it. */
    public static String row(Activity a, int listId, int position, int id) {
        AbsListView list = (AbsListView) a.findViewById(listId);
        // A fresh view is asked from the adapter with a null convertView, instead of reading a
        // laid-out child, so positions off screen work too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Taps an area of the bottom grid; its truck screen once trucks and relations have loaded. */
    public static ReportCarsSelectActivity openArea(CYSMainActivity main, int position) throws Exception {
        GridView grid = (GridView) main.findViewById(R.id.grid_report_count);
        grid.performItemClick(null, position, position);
        // The truck screen is started for a result, and its intent is only peeked so it stays
        // queued. commit later takes it off the queue with getNext.
        final ReportCarsSelectActivity select = start(ReportCarsSelectActivity.class, shadowOf(main).peekNextStartedActivityForResult().intent);
        // Waits for the truck list to fill, then settles so the rest of the screen's loading
        // finishes as well.
        waitFor(() -> ((ListView) select.findViewById(R.id.listView)).getCount() > 0);
        settle();
        return select;
    }

    /** 提交 on the truck screen, its result handed back to the report page. */
    public static void commit(CYSMainActivity main, ReportCarsSelectActivity select) {
        // commit(null) is the screen's click handler called without a view. The queued request is
        // then removed, and its code and intent are fed back to the home as an activity result.
        select.commit(null);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    private static String topTable(CYSMainActivity main) {
        TableLayout table = (TableLayout) main.findViewById(R.id.grid_shangbao);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                // Ideographic spaces (U+3000) become plain spaces and runs of spaces collapse to
                // one, so a cell reads "宁波北仑 1". Every cell ends in ";", and an empty table gives
                // "".
                sb.append(((TextView) row.getChildAt(j)).getText().toString().replace('\u3000', ' ').replaceAll(" +", " ")).append(";");
            }
        }
        return sb.toString();
    }

    /**
     * The seeded report for 20990105 holds one truck in 宁波北仑, so picking that date later must show
     * it, while tomorrow starts with nothing stored.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void showsTomorrowsAreasAndAnotherDatesReport() throws Exception {
        ((Map<String, Object>) backend.store.get("reports")).put("2001/20990105",
                Map.of("submittedAt", "2099-01-04 10:00:00", "宁波北仑", List.of(Map.of("tractorId", "101", "tractorLicensePlate", "冀A0001"))));
        final CYSMainActivity main = openReport();
        assertEquals("明日日期：" + DateUtils.getTomorrowDate(), text(main, R.id.shangbao_last_time_tv));
        assertEquals("未上报", text(main, R.id.shangbao_status_tv));
        assertEquals("", topTable(main));
        for (int i = 0; i < 3; i++) {
            assertEquals(Arrays.asList("舟山本岛", "宁波北仑", "杭州下沙").get(i), row(main, R.id.grid_report_count, i, R.id.tv_area));
            assertEquals("0", row(main, R.id.grid_report_count, i, R.id.tv_truckCount));
        }

        click(main, R.id.shangbao_txt_date);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so (2099, 0, 5) is 5 January 2099, which matches
        // the seeded key 20990105.
        dialog.updateDate(2099, 0, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(main, R.id.shangbao_status_tv).equals("已上报"));
        assertEquals("可用日期：20990105", text(main, R.id.shangbao_last_time_tv));
        // The loaded report fills the top table, and grid index 1 (宁波北仑) counts its one truck.
        assertEquals("宁波北仑 1;", topTable(main));
        assertEquals("1", row(main, R.id.grid_report_count, 1, R.id.tv_truckCount));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void submitSendsTheChosenTrucksAndReadsThemBack() throws Exception {
        final CYSMainActivity main = openReport();
        ReportCarsSelectActivity select = openArea(main, 1);
        ((ListView) select.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // The first truck of area index 1 is ticked and committed, so that area's count shows 1
        // before the submit.
        commit(main, select);
        assertEquals("1", row(main, R.id.grid_report_count, 1, R.id.tv_truckCount));

        click(main, R.id.shangbao_btn_submit);
        waitFor(() -> text(main, R.id.shangbao_status_tv).equals("已上报"));
        assertEquals("运力上报成功", toast());
        assertEquals("宁波北仑 1;", topTable(main));
        // Reads back the report stored under tomorrow's key and its first truck in 宁波北仑. Its
        // tractor and semitrailer ids and both names must match the chosen truck.
        Map<String, Object> report = (Map<String, Object>) ((Map<String, Object>) backend.store.get("reports")).get("2001/" + DateUtils.getTomorrowDate());
        Map<String, Object> truck = ((List<Map<String, Object>>) report.get("宁波北仑")).get(0);
        assertEquals(Arrays.asList("101", "201", "张三丰", "李四"), Arrays.asList(truck.get("tractorId"), truck.get("semitrailerId"),
                truck.get("driverName"), truck.get("supercargoName")));

        select = openArea(main, 1);
        // Reopening the area shows the stored truck ticked. The adapter item holds the string
        // "true", not a Boolean.
        assertEquals("可用车辆：1", text(select, R.id.tv_available_trucks));
        ListView rows = (ListView) select.findViewById(R.id.listView);
        assertEquals("true", ((Map<String, Object>) rows.getAdapter().getItem(0)).get("_itemCheckedStatus"));
        assertEquals("张三丰", row(select, R.id.listView, 0, R.id.tv_report_driver));
    }

    @Test
    public void aTruckReportedInTwoAreasIsRefused() throws Exception {
        final CYSMainActivity main = openReport();
        for (int area = 1; area <= 2; area++) {
            // The same first truck is ticked in areas 1 and 2. The submit is refused with a toast
            // naming the plate, the status stays unreported and the backend stores nothing.
            ReportCarsSelectActivity select = openArea(main, area);
            ((ListView) select.findViewById(R.id.listView)).performItemClick(null, 0, 0);
            commit(main, select);
        }
        click(main, R.id.shangbao_btn_submit);
        waitFor(() -> "车辆冀A0001不能重复上报".equals(toast()));
        assertEquals("未上报", text(main, R.id.shangbao_status_tv));
        assertTrue(((Map<?, ?>) backend.store.get("reports")).isEmpty());
    }

    @Test
    public void theReportPageComesBackAfterTheHomeIsRecreated() throws Exception {
        // The activity is built through a controller so that recreate() can rebuild it; setClass
        // aims the login intent at the home. After recreation, the new instance from home.get()
        // must reopen the report page and load its grid.
        ActivityController<CYSMainActivity> home = Robolectric.buildActivity(CYSMainActivity.class,
                login(CARRIER, true).setClass(MyApplication.context, CYSMainActivity.class)).setup();
        click(home.get(), R.id.hintview4);
        home.recreate();
        final CYSMainActivity main = home.get();
        waitFor(() -> main.findViewById(R.id.grid_report_count) != null
                && ((GridView) main.findViewById(R.id.grid_report_count)).getCount() > 0);
        assertEquals("宁波北仑", row(main, R.id.grid_report_count, 1, R.id.tv_area));
    }
}
