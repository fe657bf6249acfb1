/*
 * Robolectric tests of the distribution order screens against a stub backend. They cover the doing
 * and complete tabs with their paging, opening an order's detail from either tab, paging the
 * detail's lines, and completing an order from a row or from the detail. Private helpers open the
 * list, wait until a list is settled, send synthetic row taps, confirm the dialog and read the
 * toast that follows. Request checks compare the stub's last call with the LIST prefix plus page
 * and status parameters.
 */
package com.cyvitec.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvitec.crm.activity.CommodityActivity;
import com.cyvitec.crm.activity.DistributionListActivity;
import com.cyvitec.crm.bean.Distribution;
import com.lonn.core.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import itemadapter.BaseItemAdapter;
import ui.dialog.TitleMessageDialog;

public class DistributionTest extends HostTestBase {
    /** stub.orders.get(0) is PS20261210001, a doing order. */
    private static final String LIST = "POST /v1/m/pda/distributionOrder/selectDistributionOrderList pageNo=";
    /**
     * Shorthand ids: the two tab lists, a row's complete area, the two tabs and the detail's
     * complete button.
     */
    private static final int DOING = R.id.fragment_distribution_doing_mRecyclerView,
            COMPLETE = R.id.fragment_distribution_complete_mRecyclerView, COMPLETE_AREA = R.id.adapter_distribution_doing_rl_complete,
            DOING_TAB = R.id.activity_distribution_list_rl_distribution, COMPLETE_TAB = R.id.activity_distribution_list_rl_complete,
            BUTTON = R.id.activity_commodity_bt_complete;
    private int toasts;

    @Test
    public void tabsSwitchAndEachListPages() throws Exception {
        RecyclerView doing = openOrders();
        // The doing tab requests status=2, and the complete tab requests status=3 below.
        assertEquals(LIST + "1&status=2", lastCall());
        assertTabs(true);
        pageToEnd(doing, 13, LIST + "2&status=2");

        tap(COMPLETE_TAB);
        RecyclerView complete = list(COMPLETE, 10);
        assertEquals(LIST + "1&status=3", lastCall());
        // isShown checks visibility up the parent chain, so it tells which tab's list is on
        // screen.
        assertTrue(complete.isShown() && !doing.isShown());
        assertTabs(false);
        pageToEnd(complete, 12, LIST + "2&status=3");
        // Refresh on the complete tab requests page 1 again with status=3 and resets the list to
        // 10 rows.
        pullToRefresh(complete);
        assertTrue(host.waitFor(() -> complete.getAdapter().getItemCount() == 10, 5000));
        assertEquals(LIST + "1&status=3", lastCall());

        tap(DOING_TAB);
        assertTrue(host.waitFor(() -> doing.isShown() && !complete.isShown(), 5000));
        assertTabs(true);
    }

    @Test
    public void rowOfEitherTabOpensItsOrder() {
        tapRow(openOrders(), 1, 0);
        CommodityActivity detail = openedDetail("PS20261211002");
        RecyclerView lines = (RecyclerView) detail.findViewById(R.id.activity_commodity_mRecyclerView);
        // shown joins the header row's non-empty texts with |.
        assertEquals("鲜丰水果|配送单编号:PS20261211002|发货仓库:二号冷库|配送线路:西城线路|配送日期:2026-12-11|配送批次:第二批次"
                + "|配送人员:钱师傅|商品明细", shown(lines.getChildAt(0)));
        lines.scrollToPosition(1);
        // Scrolling only schedules a layout. Waiting for a holder at position 1 makes sure the
        // first line row is bound.
        assertTrue(host.waitFor(() -> lines.findViewHolderForAdapterPosition(1) != null, 5000));
        assertEquals("鲜肉包子|规格:|10个/箱|商品编码:|C30004|订货数量:|6.0|实发数量:|5.0", shown(lines.findViewHolderForAdapterPosition(1).itemView));
        // A doing order's detail shows the complete button; the complete-tab order below has it
        // gone.
        assertEquals(View.VISIBLE, detail.findViewById(BUTTON).getVisibility());

        tap(R.id.lonn_view_title_tv_back);
        host.waitForTop(DistributionListActivity.class, 5000);
        tap(COMPLETE_TAB);
        tapRow(list(COMPLETE, 10), 0, 0);
        assertEquals(View.GONE, openedDetail("PS20261211014").findViewById(BUTTON).getVisibility());
    }

    @Test
    public void detailPagesItsLines() {
        tapRow(openOrders(), 2, 0);
        CommodityActivity detail = openedDetail("PS20261212003");
        RecyclerView lines = (RecyclerView) detail.findViewById(R.id.activity_commodity_mRecyclerView);
        // The 11 items are the header plus 10 lines. Showing position 10 loads the second page,
        // giving 13.
        assertEquals(11, lines.getAdapter().getItemCount());
        lines.scrollToPosition(10);
        assertTrue(host.waitFor(() -> lines.getAdapter().getItemCount() == 13, 5000));
        assertTrue(lastCall().contains("currentPage=2"));
        assertEquals("精制面粉", ((TextView) row(lines, 12).findViewById(R.id.adapter_commodity_tv_name)).getText().toString());
    }

    @Test
    public void completeOnRowAndOnDetail() {
        RecyclerView doing = openOrders();
        // The tap lands on the row's complete area, so the area's own handler runs instead of the
        // row click.
        tapRow(doing, 1, COMPLETE_AREA);
        assertTrue("the complete area opens no detail", host.top() instanceof DistributionListActivity);
        confirm();
        assertEquals("配送单已完成", nextToast());
        assertEquals("POST /v1/m/pda/distributionOrder/completeOrder orderCode=PS20261211002", lastCall());
        // After success the order leaves the doing list, 10 rows becoming 9, and appears in the
        // complete tab's list.
        assertEquals(9, doing.getAdapter().getItemCount());
        assertFalse(codes(doing).contains("PS20261211002"));
        tap(COMPLETE_TAB);
        assertTrue(codes(list(COMPLETE, 10)).contains("PS20261211002"));

        tap(DOING_TAB);
        tapRow(list(DOING, 10), 0, 0);
        View button = openedDetail("PS20261210001").findViewById(BUTTON);
        tap(BUTTON);
        confirm();
        assertTrue(host.waitFor(() -> button.getVisibility() == View.GONE, 5000));
        // The stub's own record shows the completion reached the backend as status 3.
        assertEquals(3, stub.orders.get(0).get("status"));
    }

    @Test
    public void refusedCompletionChangesNothing() {
        RecyclerView doing = openOrders();
        synchronized (stub) {
            // Setting the order to status 3 in the stub first makes the stub refuse the
            // completion.
            stub.orders.get(0).put("status", 3);
        }
        tapRow(doing, 0, COMPLETE_AREA);
        confirm();
        assertEquals("配送单不是配送中状态，无法完成", nextToast());
        // The refusal shows the backend's message and leaves the row in place.
        assertEquals(10, doing.getAdapter().getItemCount());
        assertTrue(codes(doing).contains("PS20261210001"));
    }

    /** From the main menu; the doing list once loaded. */
    private RecyclerView openOrders() {
        openMenu(login("zhangsan", "abc12345"), "distributionOrder");
        host.waitForTop(DistributionListActivity.class, 5000);
        return list(DOING, 10);
    }

    /** The list once it holds the given number of rows, is laid out and no load is showing. */
    private RecyclerView list(int id, int rows) {
        assertTrue(host.waitFor(() -> {
            RecyclerView list = (RecyclerView) host.top().findViewById(id);
            // Settled means the right count, rows laid out, no pending adapter updates and the
            // latest dialog not showing.
            return list != null && list.getAdapter().getItemCount() == rows && list.getChildCount() > 0
                    && !list.hasPendingAdapterUpdates() && !ShadowDialog.getLatestDialog().isShowing();
        }, 5000));
        // The list is looked up again because the lambda's local variable is out of scope here.
        return (RecyclerView) host.top().findViewById(id);
    }

    /** Text colour and underline of the two tabs. */
    private void assertTabs(boolean doing) {
        Activity screen = host.top();
        // The selected tab has brown text and a visible underline; the other has black text and a
        // hidden underline.
        int brown = AppUtils.getColor(screen, R.color.brown), black = AppUtils.getColor(screen, R.color.black);
        assertEquals(doing ? brown : black, ((TextView) screen.findViewById(R.id.activity_distribution_list_tv_distribution)).getCurrentTextColor());
        assertEquals(doing ? black : brown, ((TextView) screen.findViewById(R.id.activity_distribution_list_tv_complete)).getCurrentTextColor());
        assertEquals(doing, screen.findViewById(R.id.activity_distribution_list_v_distributionLine).isShown());
        assertEquals(!doing, screen.findViewById(R.id.activity_distribution_list_v_completeLine).isShown());
    }

    /** A finger tap (down, up) on a row, near its left edge or on its child area childId. */
    private void tapRow(RecyclerView list, int row, int childId) {
        View tapped = list.getChildAt(row);
        View area = tapped.findViewById(childId);
        // x is the row's left plus either 5 px, when no view has childId, or the area's centre; y
        // is the row's vertical centre. Example: a row at left 0 and an area at left 300 with
        // width 100 give x 350.
        float x = tapped.getLeft() + (area == null ? 5 : area.getLeft() + area.getWidth() / 2f);
        float y = tapped.getTop() + tapped.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // An UP 50 ms after a DOWN at the same point is what GestureDetector reads as a single
        // tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.pump();
    }

    private CommodityActivity openedDetail(String orderCode) {
        CommodityActivity detail = host.waitForTop(CommodityActivity.class, 5000);
        // Waits until the header shows the expected order code, because the detail fills in after
        // the screen opens.
        assertTrue(host.waitFor(() -> text(R.id.head_commodity_tv_orderCode).equals("配送单编号:" + orderCode), 5000));
        return detail;
    }

    /** Answers the confirm dialog with its right button, "确认". */
    private void confirm() {
        assertTrue(ShadowDialog.getLatestDialog() instanceof TitleMessageDialog);
        // The count is taken before the click, so nextToast ignores toasts shown earlier.
        toasts = ShadowToast.shownToastCount();
        ShadowDialog.getLatestDialog().findViewById(R.id.lonn_dialog_titlemsg_bt_right).performClick();
    }

    /** The first toast after the confirm. */
    private String nextToast() {
        assertTrue(host.waitFor(() -> ShadowToast.shownToastCount() > toasts, 5000));
        return toast();
    }

    private static List<String> codes(RecyclerView list) {
        // Casts each data item to Distribution, so it only works on the order lists.
        return ((BaseItemAdapter<?, ?>) list.getAdapter()).getData().stream()
                .map(order -> ((Distribution) order).getOrderCode()).collect(Collectors.toList());
    }

    /** The texts a row shows, in layout order. */
    private static String shown(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        // Recurses through ViewGroups depth first. A view that is neither a TextView nor a
        // ViewGroup yields an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.add(shown(((ViewGroup) view).getChildAt(i)));
        }
        // Empty texts, such as those from image-only children, are dropped before joining.
        texts.removeIf(String::isEmpty);
        return String.join("|", texts);
    }
}
