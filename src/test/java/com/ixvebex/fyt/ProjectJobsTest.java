/*
 * End-to-end checks of the project, unit, report and customer screens against the seeded backend,
 * each test logging in first through loggedInAs. The helpers at the top read XListView state: the
 * data rows behind the header wrapper, whether the footer still offers more, and clicks on that
 * footer; choose and pickState operate the choice dialog and the state popup. Several tests load a
 * page, force one failed load with whileBusy, then load the real next page and count the rows.
 * Some tests edit server.state() before opening a screen so that the reply carries the case under
 * test.
 */
package com.ixvebex.fyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvebex.fyt.activity.FloorDetailActivity;
import com.ixvebex.fyt.activity.FloorListActivity;
import com.ixvebex.fyt.activity.MoreDetailActivity;
import com.ixvebex.fyt.activity.MyCustomerDetailActivity;
import com.ixvebex.fyt.activity.MyCustomerListActivity;
import com.ixvebex.fyt.activity.SaleDetailActivity;
import com.ixvebex.fyt.activity.SaleListActivity;
import com.ixvebex.fyt.activity.SubmitReportActivity;
import com.ixvebex.fyt.widget.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProjectJobsTest extends BackendCase {

    /**
     * The list wraps its adapter in a HeaderViewListAdapter for the header and footer, so the
     * wrapped adapter counts data rows only.
     */
    private static int rows(XListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static boolean canLoadMore(XListView list) {
        // A visible footer is read as more pages being available; the tests expect it hidden once
        // the last page has arrived.
        return list.findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
    }

    /** Whether the first row shows the view with some width beside its label. */
    private static boolean laidOutWide(XListView list, int id) {
        // Child 0 is the list header, so child 1 is the first data row; a width above zero means
        // that row has been laid out with the view present.
        return list.getChildCount() > 1 && list.getChildAt(1).findViewById(id).getWidth() > 0;
    }

    private void loadMore(XListView list) {
        // Clicking the footer content asks for the next page, as a user tapping load more would.
        list.findViewById(R.id.xlistview_footer_content).performClick();
    }

    /** Picks an item of the choice dialog that is showing. */
    private void choose(String item) {
        AlertDialog dialog = alert();
        // Items are matched on their toString text, and the first match is clicked through the
        // dialog shadow.
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (item.equals(dialog.getListView().getItemAtPosition(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    private void pickState(Activity activity, int row) {
        activity.findViewById(R.id.btn_state).performClick();
        // The popup opened by the state button is the latest one Robolectric recorded.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(row).performClick();
        // Picking a row must also close the popup.
        assertFalse(popup.isShowing());
    }

    private <T extends Activity> T open(Class<T> cls) {
        // Robolectric only queues started activities, so the queued intent is taken and the
        // activity is built from it to inspect the new screen.
        return Robolectric.buildActivity(cls, waitForStarted(cls)).setup().get();
    }

    @Test
    public void projectListPagesFiltersSearchesAndOpens() throws Exception {
        loggedInAs(1, 1);
        server.state().getJSONArray("projects").getJSONObject(0).getJSONObject("fytInfo").put("seeHouseFee", 500); // a whole number
        FloorListActivity floors;
        synchronized (server) { // the backend answers nothing until the cities are asked for
            // Starting the list and clicking the city button both happen while the server's lock
            // is held, so the city list is still empty at the click and the loading toast must
            // show.
            floors = start(FloorListActivity.class, null);
            floors.findViewById(R.id.btn_city).performClick();
            assertEquals("城市正在加载中...", ShadowToast.getTextOfLatestToast());
        }
        XListView list = (XListView) floors.findViewById(R.id.xlv_floor);
        // The first page holds five projects; the second wait lets a row lay out before its width
        // is read.
        waitFor(() -> rows(list) == 5);
        waitFor(() -> laidOutWide(list, R.id.txt_fytInfo1));
        // Position 1 because position 0 of the wrapping adapter is the header; the row shows the
        // whole-number fee without a decimal.
        assertEquals("500元", text(list.getAdapter().getView(1, null, list), R.id.txt_fytInfo1));
        assertTrue(canLoadMore(list));
        // A load that meets the busy server shows its message as a toast; the next real load still
        // ends at eight rows, three more than before, with the footer gone.
        whileBusy(() -> {
            loadMore(list);
            waitForToast("系统繁忙");
        });
        loadMore(list);
        waitFor(() -> rows(list) == 8);
        assertFalse(canLoadMore(list));

        // Filtering to in-progress projects reloads from the first page, giving five rows and the
        // state label beside the button.
        pickState(floors, R.id.rlay_ing);
        waitFor(() -> rows(list) == 5);
        assertEquals("(进行中)", text(floors, R.id.txt_state));
        // Picking the state already selected must show no new dialog, which the test takes as a
        // sign that no reload started.
        int shown = ShadowDialog.getShownDialogs().size();
        pickState(floors, R.id.rlay_ing);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // A keyword search narrows the list to one project; a search with no match shows a toast
        // instead.
        type(floors, R.id.edt_search, "钱江");
        floors.findViewById(R.id.imgBtn_search).performClick();
        waitFor(() -> rows(list) == 1);
        type(floors, R.id.edt_search, "不存在");
        floors.findViewById(R.id.imgBtn_search).performClick();
        waitForToast("没有相关楼盘信息！");

        // Switching city through the choice dialog leaves one project, and its row opens the
        // detail with projectId 8.
        floors.findViewById(R.id.btn_city).performClick();
        choose("宁波");
        waitFor(() -> rows(list) == 1);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertEquals(8, waitForStarted(FloorDetailActivity.class).getIntExtra("projectId", 0));
    }

    /**
     * Opens a project detail and waits for the scroll view to show, which the tests treat as the
     * reply having been rendered.
     */
    private FloorDetailActivity detail(int projectId) {
        Bundle b = new Bundle();
        b.putInt("projectId", projectId);
        FloorDetailActivity detail = start(FloorDetailActivity.class, b);
        waitFor(() -> detail.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void projectDetailShowsFeesTextsUnitsAndLeadsOn() throws Exception {
        loggedInAs(1, 1);
        server.state().getJSONArray("projects").getJSONObject(0).getJSONObject("fytInfo").put("seeHouseFee", 500); // a whole number
        FloorDetailActivity detail = detail(1);
        assertEquals("西溪花园", text(detail, R.id.txt_title));
        // The detail shows the same whole-number fee with one decimal, unlike the list row.
        assertEquals("500.0元", text(detail, R.id.txt_seeHouseFee));
        // The report and protection periods share one line, with four spaces between them.
        assertEquals("客户报备期：15天    带看保护期：30天", text(detail, R.id.txt_d));
        LinearLayout contacts = (LinearLayout) detail.findViewById(R.id.llay_manage);
        assertEquals(2, contacts.getChildCount());
        // Dialing the first contact starts its intent at once, so nextStarted reads it without
        // waiting; it must be ACTION_DIAL with a tel: URI.
        contacts.getChildAt(0).findViewById(R.id.llay_dial).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        TextView fee = (TextView) detail.findViewById(R.id.txt_feeDetail);
        assertTrue(fee.getText().toString().startsWith("带看成功奖励500元"));
        // Expanding the fee text hides the more link and raises the line limit to 100; clicking
        // the text itself folds it back to two lines.
        detail.findViewById(R.id.txt_more).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.txt_more).getVisibility());
        assertEquals(100, fee.getMaxLines());
        fee.performClick();
        assertEquals(2, fee.getMaxLines());
        // The first activity row, the sales period, three unit types and a visible load-more link
        // follow.
        assertEquals("认购立减2万元", text(((LinearLayout) detail.findViewById(R.id.llay_act)).getChildAt(0), R.id.txt_yh));
        assertEquals("2026-11-01 至 2027-01-31", text(detail, R.id.txt_time));
        assertEquals(3, ((LinearLayout) detail.findViewById(R.id.llay_houseType)).getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_loadmore).getVisibility());
        // The static map view carries a tag whose text must hold the project's centre coordinates.
        assertTrue(String.valueOf(detail.findViewById(R.id.img_static).getTag()).contains("center=30.20,120.10"));

        // From a project, the report screen gets from=false plus the project's id and name, read
        // from the queued intent.
        detail.findViewById(R.id.btn_addReport).performClick();
        Intent report = waitForStarted(SubmitReportActivity.class);
        assertFalse(report.getBooleanExtra("from", true));
        assertEquals(1, report.getIntExtra("projectId", 0));
        assertEquals("西溪花园", report.getStringExtra("projectName"));
        detail.findViewById(R.id.llay_more).performClick();
        // The web view's last URL is fetched straight from the backend to check that the page
        // holds the project's name and address.
        MoreDetailActivity more = open(MoreDetailActivity.class);
        assertTrue(page(shadowOf((android.webkit.WebView) more.findViewById(R.id.wv)).getLastLoadedUrl(), null).contains("<h3>西溪花园</h3><p>西湖区示例路10号</p>"));
        // The unit list link passes the same projectId on.
        detail.findViewById(R.id.txt_loadmore).performClick();
        assertEquals(1, waitForStarted(SaleListActivity.class).getIntExtra("projectId", 0));

        // Project 2 has no fee, shown as pending, and no load-more link; project 5 has ended, so
        // its report button is disabled and shows the ended label.
        FloorDetailActivity noFee = detail(2);
        assertEquals("待定", text(noFee, R.id.txt_seeHouseFee));
        assertEquals(View.GONE, noFee.findViewById(R.id.txt_loadmore).getVisibility());
        FloorDetailActivity ended = detail(5);
        assertFalse(ended.findViewById(R.id.btn_addReport).isEnabled());
        assertEquals("活动已结束", text(ended, R.id.btn_addReport));
    }

    @Test
    public void unitsPageAndShowPricesByUserType() throws Exception {
        loggedInAs(1, 1);
        Bundle b = new Bundle();
        b.putInt("projectId", 1);
        SaleListActivity sales = start(SaleListActivity.class, b);
        XListView list = (XListView) sales.findViewById(R.id.xlv_sale);
        // The first page holds five units; after one busy load and one real load the list stops at
        // seven with no footer.
        waitFor(() -> rows(list) == 5);
        whileBusy(() -> {
            loadMore(list);
            waitForToast("系统繁忙");
        });
        loadMore(list);
        waitFor(() -> rows(list) == 7);
        assertFalse(canLoadMore(list));
        // Position 2 is the second data row behind the header.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        // Built from the queued intent; its own reply arrives later, hence the wait on the scroll
        // view.
        SaleDetailActivity unit = open(SaleDetailActivity.class);
        waitFor(() -> unit.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
        // User type 1 gets no price block; the total line shows the discounted price, and the fees
        // carry one decimal.
        assertEquals(View.GONE, unit.findViewById(R.id.llay_price).getVisibility());
        assertEquals("优惠价：181.5万", text(unit, R.id.txt_fccsTotalPrice));
        assertEquals("带看佣金：500.0", text(unit, R.id.txt_seeHouseFee));
        assertEquals("客源佣金：1.5", text(unit, R.id.txt_customerSourceFee));
        assertEquals(2, ((LinearLayout) unit.findViewById(R.id.llay_manage)).getChildCount());
        assertEquals("南北通透，视野开阔，精装修交付。", text(unit, R.id.txt_houseBrief));
        // Tapping the scale row opens a popup window.
        unit.findViewById(R.id.rlay_scale).performClick();
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());

        // Switching to user 2 of type 2 rewrites the stored user before a new detail opens by
        // saleId; this user sees the price block and the floor price instead.
        loggedInAs(2, 2);
        Bundle s = new Bundle();
        s.putInt("saleId", 1);
        SaleDetailActivity manager = start(SaleDetailActivity.class, s);
        waitFor(() -> manager.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.llay_price).getVisibility());
        assertEquals("底价：175.5万", text(manager, R.id.txt_fccsTotalPrice));
    }

    /**
     * Opens the report screen with the given extras and waits until its form shows.
     */
    private SubmitReportActivity report(Bundle b) {
        SubmitReportActivity report = start(SubmitReportActivity.class, b);
        waitFor(() -> report.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
        return report;
    }

    /**
     * Sets name and phone, then submits; other fields keep what the screen already holds.
     */
    private void submit(SubmitReportActivity report, String name, String phone) {
        type(report, R.id.edt_customerName, name);
        type(report, R.id.edt_phone, phone);
        report.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void reportFromHomeChecksPicksAndSaves() {
        loggedInAs(1, 1);
        Bundle b = new Bundle();
        b.putBoolean("from", true);
        b.putInt("city", 1);
        b.putString("cityName", "杭州");
        SubmitReportActivity report = report(b);
        // Each row is a name, a phone and the expected toast, and each trips one check: missing
        // name, a name in Latin letters, missing phone, a short number, then no project chosen.
        String[][] checks = {{"", "13700000099", "请输入客户姓名！"}, {"abc", "13700000099", "请输入客户真实姓名！"},
                {"马云", "", "请输入客户联系电话！"}, {"马云", "12345", "请输入正确的联系电话！"},
                {"马云", "13700000099", "请输入意向楼盘！"}};
        for (String[] check : checks) {
            submit(report, check[0], check[1]);
            // Validation answers synchronously, so the toast is read without waiting.
            assertEquals(check[2], ShadowToast.getTextOfLatestToast());
        }
        // With the first project chosen, the viewing mode stays unset and submitting is refused;
        // choosing the second project fills agent-led viewing by itself.
        report.findViewById(R.id.txt_interestHouse).performClick();
        choose("西溪花园");
        submit(report, "马云", "13700000099");
        assertEquals("请选择带客方式！", ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.txt_interestHouse).performClick();
        choose("钱江府");
        assertEquals("经纪人带看", text(report, R.id.txt_dkfs));
        submit(report, "马云", "13700000099");
        // A saved report shows a toast and moves on to the customer list; the test expects the new
        // customer at index 7 of the server's list.
        waitForToast("报备成功！");
        waitForStarted(MyCustomerListActivity.class);
        assertEquals("13700000099", server.state().getJSONArray("customers").getJSONObject(7).getString("mobile"));
    }

    @Test
    public void reportFromProjectIsPresetAndRefusesAReportedMobile() {
        loggedInAs(1, 1);
        Bundle b = new Bundle();
        b.putBoolean("from", false);
        b.putInt("city", 1);
        b.putInt("projectId", 1);
        b.putString("cityName", "杭州");
        b.putString("projectName", "西溪花园");
        SubmitReportActivity report = report(b);
        // Coming from a project, both the project and the viewing mode are preset.
        assertEquals("西溪花园", text(report, R.id.txt_interestHouse));
        assertEquals("经纪人带看", text(report, R.id.txt_dkfs));
        // The server refuses a mobile that has already been reported, and the screen stays open.
        submit(report, "王小明", "13700000001");
        waitForToast("该客户已被报备，请勿重复报备！");
        assertFalse(report.isFinishing());

        // With the project's bring-customer modes emptied and a city name the city reply lacks,
        // the mode field keeps its placeholder and tapping it asks for a city; only cityName
        // changes in b, and the other extras are kept.
        server.state().getJSONArray("projects").getJSONObject(0).put("bringCustomerMode", new JSONArray());
        b.putString("cityName", "上海"); // a city the reply does not hold
        SubmitReportActivity noMode = report(b);
        assertEquals("请选择带看方式", text(noMode, R.id.txt_dkfs));
        noMode.findViewById(R.id.txt_dkfs).performClick();
        assertEquals("请选择城市！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCustomersPageFilterAndFollowUp() throws Exception {
        loggedInAs(1, 1);
        MyCustomerListActivity customers = start(MyCustomerListActivity.class, null);
        XListView list = (XListView) customers.findViewById(R.id.xlv_mycustomer);
        // Five customers on the first page, then six after one busy load and one real load.
        waitFor(() -> rows(list) == 5);
        waitFor(() -> laidOutWide(list, R.id.txt_yxlp));
        whileBusy(() -> {
            loadMore(list);
            waitForToast("系统繁忙");
        });
        loadMore(list);
        waitFor(() -> rows(list) == 6);
        // The rlay_wks state keeps two rows, and a name search within that state keeps one.
        pickState(customers, R.id.rlay_wks);
        waitFor(() -> rows(list) == 2);
        type(customers, R.id.edt_search, "冯");
        customers.findViewById(R.id.imgBtn_search).performClick();
        waitFor(() -> rows(list) == 1);
        // Going back to all states reloads the list; waiting for the latest dialog to close keeps
        // the next search from overlapping that load.
        pickState(customers, R.id.rlay_all);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(customers, R.id.edt_search, "周杰");
        customers.findViewById(R.id.imgBtn_search).performClick();
        // The row's name is checked too, so a single row left over from the earlier search does
        // not pass.
        waitFor(() -> rows(list) == 1 && "周杰".equals(text(list.getAdapter().getView(1, null, list), R.id.txt_name)));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2026-11-25", text(row, R.id.txt_time));
        // The row handles its own click and starts the customer detail.
        row.performClick();
        Intent intent = waitForStarted(MyCustomerDetailActivity.class);
        // The same queued intent is reused below to reopen the detail after saving.
        MyCustomerDetailActivity detail = Robolectric.buildActivity(MyCustomerDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
        // The purpose and two follow-up entries come from the seed; saving stays disabled until
        // something changes.
        assertEquals("自住", text(detail, R.id.txt_gfmd));
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.llay_party2)).getChildCount());
        assertFalse(detail.findViewById(R.id.btn_submit).isEnabled());
        // Changing the purpose through the choice dialog enables saving.
        detail.findViewById(R.id.rlay_gfmd).performClick();
        choose("投资");
        assertTrue(detail.findViewById(R.id.btn_submit).isEnabled());
        type(detail, R.id.edt_mswz, "客户约周末复看");
        detail.findViewById(R.id.rlay_gjrq).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 11 shows as month 12; the looper is idled so
        // the date callback runs before the text is read.
        date.updateDate(2026, 11, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-12-20", text(detail, R.id.txt_gjrq));
        // Saving shows a toast and closes the detail.
        detail.findViewById(R.id.btn_submit).performClick();
        waitForToast("保存成功！");
        assertTrue(detail.isFinishing());

        // A fresh detail from the same intent shows the saved purpose, and the first entry in
        // llay_record carries the chosen date and the typed note.
        MyCustomerDetailActivity again = Robolectric.buildActivity(MyCustomerDetailActivity.class, intent).setup().get();
        waitFor(() -> again.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
        assertEquals("投资", text(again, R.id.txt_gfmd));
        View record = ((LinearLayout) again.findViewById(R.id.llay_record)).getChildAt(0);
        assertEquals("2026-12-20", text(record, R.id.txt_date));
        assertEquals("客户约周末复看", text(record, R.id.txt_description));
    }
}
