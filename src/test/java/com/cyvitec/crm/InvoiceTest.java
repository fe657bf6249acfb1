/*
 * Robolectric tests for the shipment list screen that the main menu's "workshopDelivery" cell
 * opens, and for its search screen. Each test starts with openInvoices, which logs in, opens the
 * list and waits for the first page of 10 rows. The tests then check the request the stub recorded
 * last, the filter labels, paging and pull-to-refresh. The four option lists are static fields on
 * InvoiceActivity, so they are cleared before each test and the search screen has to load them
 * again. The openOptions, pick and checks helpers drive the ListView of the SelectDialog that a
 * search row opens.
 */
package com.cyvitec.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cyvitec.crm.activity.InvoiceActivity;
import com.lonn.core.bean.SelectItem;
import com.cyvitec.crm.activity.InvoiceSearchActivity;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import adapter.select.SelectAdapter;
import ui.dialog.SelectDialog;

public class InvoiceTest extends HostTestBase {
    /**
     * Prefix of a list request as the stub records it: method, path, then the form body. Tests
     * append the date and the page, e.g. LIST + tomorrow + "&pageNo=1" for the first page.
     */
    private static final String LIST = "POST /v1/m/pda/shipments/list2 directorCode=zhangsan&orderDate=";
    private static final int DATE = R.id.activity_invoice_search_tv_date, LINE = R.id.activity_invoice_search_tv_line,
            RIGHT = R.id.lonn_view_title_tv_right1;
    /**
     * Computed once per test instance in ISO form (yyyy-MM-dd). It is the date the list screen is
     * expected to use when nothing else is chosen.
     */
    private final String tomorrow = LocalDate.now().plusDays(1).toString();

    /** The option lists are static: they outlive a test's screens. */
    @Before
    public void forgetOptionLists() {
        // With these null, opening the search screen must fetch them again;
        // searchPicksResetsAndConfirmsFilters waits for all four to become non-null.
        InvoiceActivity.deliveryTimeList = null;
        InvoiceActivity.warehouseList = null;
        InvoiceActivity.lineList = null;
        InvoiceActivity.batchList = null;
    }

    @Test
    public void tomorrowsShipmentsRefreshAndPage() throws Exception {
        RecyclerView list = openInvoices();
        assertEquals(LIST + tomorrow + "&pageNo=1", lastCall());
        assertEquals("送货时间:" + tomorrow, text(R.id.activity_invoice_tv_date));
        assertTrue(text(R.id.activity_invoice_tv_updateTime).matches("更新时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // "--" stands for each unset filter; filters() joins the line, warehouse and batch labels
        // in that order.
        assertEquals("线路组:--发货仓库:--配送批次:--", filters());
        assertEquals("精制面粉", text(R.id.adapter_invoice_tv_name));
        // The stub holds 16 shipments. Page 1 gives 10 rows, and scrolling to row 10 fetches page
        // 2 with the other 6, so the last row asks for nothing.
        pageToEnd(list, 16, LIST + tomorrow + "&pageNo=2");
        // A refresh drops back to page 1: the row count returns to 10 and the last request is page
        // 1 again.
        pullToRefresh(list);
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 10, 5000));
        assertEquals(LIST + tomorrow + "&pageNo=1", lastCall());
    }

    @Test
    public void searchPicksResetsAndConfirmsFilters() {
        RecyclerView list = openInvoices();
        // Taken before the search screen opens, so the assertSame below proves the option lists
        // loaded without opening any dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        InvoiceSearchActivity search = openSearch();
        assertTrue(host.waitFor(() -> InvoiceActivity.deliveryTimeList != null && InvoiceActivity.warehouseList != null
                && InvoiceActivity.lineList != null && InvoiceActivity.batchList != null, 5000));
        assertSame("loaded silently", before, ShadowDialog.getLatestDialog());
        assertEquals(tomorrow + "请选择", text(DATE) + text(LINE));
        ListView lines = openOptions(R.id.activity_invoice_search_rl_line);
        // Three line options, none checked because nothing has been chosen yet.
        assertEquals("[false, false, false]", checks(lines));
        pick(lines, 1);
        assertEquals("西城线路组", text(LINE));
        tap(R.id.activity_invoice_search_rl_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate shown = LocalDate.now().plusDays(1), later = shown.plusDays(1);
        // DatePickerDialog counts months from 0, hence getMonthValue() - 1 on both the expected
        // date and updateDate.
        assertEquals("on the shown date, month from 0", List.of(shown.getYear(), shown.getMonthValue() - 1, shown.getDayOfMonth()),
                List.of(shadowOf(picker).getYear(), shadowOf(picker).getMonthOfYear(), shadowOf(picker).getDayOfMonth()));
        picker.updateDate(later.getYear(), later.getMonthValue() - 1, later.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        // The date label has no zero padding, unlike the ISO date: March 5 would read "-3-5", not
        // "-03-05".
        assertEquals(later.getYear() + "-" + later.getMonthValue() + "-" + later.getDayOfMonth(), text(DATE));

        // On the search screen the same title button id shows this label. Tapping it puts the date
        // back to tomorrow and the line back to its placeholder.
        assertEquals("重置", text(RIGHT));
        tap(RIGHT);
        assertEquals(tomorrow + "请选择", text(DATE) + text(LINE));
        pick(openOptions(R.id.activity_invoice_search_rl_warehouse), 0);
        pick(openOptions(R.id.activity_invoice_search_rl_batch), 0);
        // First warehouse, first batch and the second delivery time; the line stays unset after
        // the reset.
        pick(openOptions(R.id.activity_invoice_search_rl_deliveryTime), 1);
        tap(R.id.activity_invoice_search_bt_confirm);
        // Confirm finishes the search screen with result code 2, after which the list screen
        // reloads.
        assertEquals(2, shadowOf(search).getResultCode());
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000));
        // Only chosen filters are sent, so there is no line parameter. The stub answers with the
        // single matching row.
        assertEquals(LIST + tomorrow + "&pageNo=1&warehouseId=1&deliveryBatch=21&deliveryTime=08:00", lastCall());
        assertEquals("送货时间:" + tomorrow, text(R.id.activity_invoice_tv_date));
        assertEquals("线路组:--发货仓库:一号常温仓配送批次:第一批次", filters());

        // Reopening the search screen shows the kept choices: the date and 08:00, and the first
        // warehouse option checked.
        openSearch();
        assertEquals(tomorrow + "08:00", text(DATE) + text(R.id.activity_invoice_search_tv_deliveryTime));
        assertEquals("[true, false, false]", checks(openOptions(R.id.activity_invoice_search_rl_warehouse)));
    }

    @Test
    public void failedOptionListAndEmptyResult() throws Exception {
        RecyclerView list = openInvoices();
        // Copying and clearing the sessions makes the backend treat the app as logged out, so the
        // option loads started by opening the search screen fail.
        Map<String, Map<String, Object>> sessions = new HashMap<>(stub.sessions);
        stub.sessions.clear();
        openSearch();
        host.waitFor(() -> false, 1000);
        assertNull("a silent load fails quietly", toast());
        // With no line list loaded, the tap starts a visible load. It fails with the login prompt
        // toast and shows no SelectDialog.
        tap(R.id.activity_invoice_search_rl_line);
        assertTrue(host.waitFor(() -> "请先登录".equals(toast()), 5000));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SelectDialog);
        // Once the sessions are restored, the next tap loads the list first and then shows its 3
        // options.
        stub.sessions.putAll(sessions);
        assertEquals("loaded first, then shown", 3, openOptions(R.id.activity_invoice_search_rl_line).getCount());

        ShadowDialog.getLatestDialog().dismiss();
        tap(R.id.lonn_view_title_tv_back);
        host.waitForTop(InvoiceActivity.class, 5000);
        // Empties the shipments while holding the stub's monitor; after that a refresh returns no
        // rows.
        synchronized (stub) {
            stub.shipments.clear();
        }
        pullToRefresh(list);
        // An empty page gives this toast and leaves the adapter with 0 rows.
        assertTrue(host.waitFor(() -> "没有更多了".equals(toast()), 5000));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void eachOptionListKeepsItsOwnChecks() {
        // Builds two adapters outside any screen to check that each one's boxes come from its own
        // items. Creating the second with an unchecked item must not clear the first's checked
        // row.
        SelectAdapter first = new SelectAdapter(RuntimeEnvironment.getApplication());
        first.setItems(List.of(new SelectItem("1", "东城线路组", null, true), new SelectItem("2", "西城线路组", null, false)));
        SelectAdapter second = new SelectAdapter(RuntimeEnvironment.getApplication());
        second.setItems(List.of(new SelectItem("1", "一号常温仓", null, false)));
        ListView options = new ListView(RuntimeEnvironment.getApplication());
        // A null convertView makes getView build a new row, so each box shows only its item's
        // checked flag.
        assertTrue(((CheckBox) first.getView(0, null, options).findViewById(R.id.adapter_select_checkBox)).isChecked());
        assertFalse(((CheckBox) first.getView(1, null, options).findViewById(R.id.adapter_select_checkBox)).isChecked());
    }

    private RecyclerView openInvoices() {
        openMenu(login("zhangsan", "abc12345"), "workshopDelivery");
        RecyclerView list = (RecyclerView) host.waitForTop(InvoiceActivity.class, 5000).findViewById(R.id.activity_invoice_mRecyclerView);
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 10, 5000));
        return list;
    }

    private InvoiceSearchActivity openSearch() {
        // On the list screen the right title button reads "查询" and opens the search screen; the
        // search screen reuses the id for its reset button.
        assertTrue(host.top().findViewById(RIGHT).isShown());
        assertEquals("查询", text(RIGHT));
        tap(RIGHT);
        return host.waitForTop(InvoiceSearchActivity.class, 5000);
    }

    private String filters() {
        return text(R.id.activity_invoice_tv_line) + text(R.id.activity_invoice_tv_warehouse) + text(R.id.activity_invoice_tv_batch);
    }

    /** Taps a search row and waits for its option dialog. */
    private ListView openOptions(int row) {
        tap(row);
        // tap only pumps once. The dialog may appear only after the options have loaded, so this
        // polls for it.
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lonn_dialog_select_lv_list);
    }

    private void pick(ListView options, int position) {
        // The position also serves as the id. getChildAt needs the row to be laid out, so position
        // must be a visible child.
        options.performItemClick(options.getChildAt(position), position, position);
        host.pump();
    }

    private static String checks(ListView options) {
        // Reads only laid-out children and gives their boxes as a list string, e.g. "[true, false,
        // false]".
        return IntStream.range(0, options.getChildCount()).mapToObj(i -> ((CheckBox) options.getChildAt(i)
                .findViewById(R.id.adapter_select_checkBox)).isChecked()).collect(Collectors.toList()).toString();
    }
}
