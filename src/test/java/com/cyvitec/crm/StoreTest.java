/*
 * Drives the store account screens end to end against the backend held in stub: the list with its
 * paging and pull-to-refresh, the keyword search, opening an account or resetting a password, and
 * the detail screen. Every test starts from openList, which logs in, opens the store menu and
 * waits for the first page of 10 rows. Further screens are reached by clicks, and host.waitForTop
 * hands back each screen once it is on top. Checks read the rendered rows, the toasts and
 * stub.requests, the log of what the app asked for. Two tests change stub.stores while the app
 * runs, and they hold the stub's lock while doing so.
 */
package com.cyvitec.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvitec.crm.activity.AccountManageActivity;
import com.cyvitec.crm.activity.StoreDetailActivity;
import com.cyvitec.crm.activity.StoreListActivity;
import com.cyvitec.crm.activity.StoreSearchActivity;
import com.cyvitec.crm.bean.Store;
import com.lonn.core.utils.AppUtils;

import itemadapter.BaseItemAdapter;

import org.junit.Test;

public class StoreTest extends HostTestBase {

    @Test
    public void listShowsStoresPagesRefreshesAndEnds() throws Exception {
        StoreListActivity screen = openList();
        RecyclerView list = list(screen, R.id.activity_store_list_mRecyclerView);
        View first = row(list, 0);
        assertEquals("好又多便利店", text(first, R.id.adapter_store_tv_name));
        assertEquals("MD0001", text(first, R.id.adapter_store_tv_code));
        assertEquals("06:00-20:00", text(first, R.id.adapter_store_tv_time));
        assertEquals("赵师傅", text(first, R.id.adapter_store_tv_delivery));
        assertEquals("启用", text(first, R.id.adapter_store_tv_status));
        assertEquals(AppUtils.getColor(screen, R.color.green), ((TextView) first.findViewById(R.id.adapter_store_tv_status)).getCurrentTextColor());
        // The call button's drawable depends on the store: row 0 carries the reset-password one
        // and row 1 the create-account one, which the open-account test later sees switch to
        // reset-password.
        assertEquals(R.drawable.bt_reset_pwd, background(first, R.id.adapter_store_rl_call));
        assertEquals(R.drawable.bt_create_account, background(row(list, 1), R.id.adapter_store_rl_call));
        // Row 5 is a disabled store: its status text turns orange on a light orange outline, while
        // enabled rows use green.
        View stopped = row(list, 5);
        assertEquals("停用", text(stopped, R.id.adapter_store_tv_status));
        assertEquals(AppUtils.getColor(screen, R.color.orange), ((TextView) stopped.findViewById(R.id.adapter_store_tv_status)).getCurrentTextColor());
        assertEquals(R.drawable.input_circle_orange_light, background(stopped, R.id.adapter_store_tv_status));

        // Scrolling to the last of the 10 rows loads page 2; item 10, the first row of that page,
        // must be MD0011, so pages are appended in order.
        list.scrollToPosition(9);
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 20, 5000));
        assertEquals("MD0011", ((Store) adapter(list).getItem(10)).getStoreCode());
        // Page 3 adds only 6 rows, 26 in all, so the backend reports no next page.
        list.scrollToPosition(19);
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 26, 5000));
        // At the end of the list no pageNo=4 request may follow; the always-false condition just
        // waits out the second and its result is ignored.
        list.scrollToPosition(25);
        host.waitFor(() -> false, 1000);
        assertFalse(stub.requests.toString().contains("pageNo=4"));
        assertEquals(26, list.getAdapter().getItemCount());

        // The rename holds the stub's lock because the backend reads stores while answering
        // requests on its own threads.
        synchronized (stub) {
            stub.stores.get(0).put("storeName", "好又多便利店（新）");
        }
        // A refresh drops the 26 loaded rows and reloads page 1, so the count falls back to 10 and
        // row 0 shows the new name.
        pullToRefresh(list);
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 10, 5000));
        assertEquals("好又多便利店（新）", text(row(list, 0), R.id.adapter_store_tv_name));
    }

    @Test
    public void searchNeedsKeywordPagesMatchesAndGoesBack() {
        StoreListActivity screen = openList();
        StoreSearchActivity search = openSearch(screen);
        // An empty keyword and one made only of spaces are both rejected with the same toast.
        search.findViewById(R.id.include_title_search_ll_confirm).performClick();
        assertEquals("请输入搜索条件", toast());
        type(search, R.id.include_title_search_et_keywords, "  ");
        search.findViewById(R.id.include_title_search_ll_confirm).performClick();
        assertEquals("请输入搜索条件", toast());

        // Keyword 1 fills page 1 with 10 matches and page 2 brings 2 more, 12 in all; every loaded
        // store code must contain the keyword.
        RecyclerView list = search(search, "1");
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(9);
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 12, 5000));
        for (Object store : adapter(list).getData()) {
            assertTrue(((Store) store).getStoreCode().contains("1"));
        }
        // With 12 matches page 2 is the last, so scrolling to row 11 must not ask for page 3.
        list.scrollToPosition(11);
        host.waitFor(() -> false, 1000);
        assertFalse(stub.requests.toString().contains("pageNo=3"));

        // Back must return to the very list instance that opened the search, not a new one.
        search.findViewById(R.id.include_title_search_ll_back).performClick();
        assertEquals(screen, host.waitForTop(StoreListActivity.class, 5000));
    }

    @Test
    public void openingAnAccountChecksThePasswordAndUpdatesBothLists() {
        StoreListActivity screen = openList();
        RecyclerView storeList = list(screen, R.id.activity_store_list_mRecyclerView);
        // Row 1 of the list is checked again at the end, after the account is opened from the
        // search screen.
        row(storeList, 1);
        StoreSearchActivity search = openSearch(screen);
        RecyclerView found = search(search, "MD0002");
        // Tapping the only match opens the account screen in its open-account mode, with the
        // store's code shown.
        row(found, 0).performClick();
        AccountManageActivity manage = host.waitForTop(AccountManageActivity.class, 5000);
        assertEquals("开通账户", text(manage.titleView, R.id.lonn_view_title_tv_title));
        assertEquals("MD0002", text(manage.getWindow().getDecorView(), R.id.activity_account_manage_tv_storeCode));
        // Each bad password gives its own toast: empty asks for a password, while 4 characters
        // (ab12), 13 characters (abc123456789x) and a special character (abc!23) all break the
        // rule of 5 to 12 characters without special ones.
        for (String[] bad : new String[][]{{"", "请输入密码"}, {"ab12", "密码长度为5-12位，不支持特殊字符"},
                {"abc123456789x", "密码长度为5-12位，不支持特殊字符"}, {"abc!23", "密码长度为5-12位，不支持特殊字符"}}) {
            confirm(manage, bad[0]);
            assertEquals(bad[1], toast());
        }
        // None of the rejected passwords may reach the backend, so no openAccount request is
        // logged.
        assertFalse(stub.requests.toString().contains("openAccount"));

        // The count is taken before the valid password so the end can prove the list screen
        // changed its row without fetching storeAccount/list again.
        long loads = lists();
        // abc123 has 6 characters and passes; the account screen closes back to the search, and
        // the backend keeps the password for MD0002.
        confirm(manage, "abc123");
        assertEquals(search, host.waitForTop(StoreSearchActivity.class, 5000));
        assertEquals("开通账户完成", toast());
        assertEquals("abc123", stub.storePasswords.get("MD0002"));
        // The search row is re-rendered with the reset-password button; waitFor polls because the
        // update may land after the toast.
        assertTrue(host.waitFor(() -> background(row(found, 0), R.id.adapter_store_rl_call) == R.drawable.bt_reset_pwd, 5000));

        search.findViewById(R.id.include_title_search_ll_back).performClick();
        host.waitForTop(StoreListActivity.class, 5000);
        // The list behind the search shows the same change on row 1, and the unchanged request
        // count shows it came without a reload.
        assertEquals(R.drawable.bt_reset_pwd, background(row(storeList, 1), R.id.adapter_store_rl_call));
        assertEquals(loads, lists());
    }

    /**
     * Resets MD0001's password, then opens row 3 and removes that store from the backend before
     * confirming, so the second request is refused.
     */
    @Test
    public void resetPasswordAndUnknownStore() {
        StoreListActivity screen = openList();
        RecyclerView list = list(screen, R.id.activity_store_list_mRecyclerView);
        row(list, 0).performClick();
        AccountManageActivity manage = host.waitForTop(AccountManageActivity.class, 5000);
        // Row 0's account is already open, so the same screen opens in reset-password mode.
        assertEquals("重置密码", text(manage.titleView, R.id.lonn_view_title_tv_title));
        confirm(manage, "newPwd1");
        host.waitForTop(StoreListActivity.class, 5000);
        assertEquals("重置密码完成", toast());
        assertEquals("newPwd1", stub.storePasswords.get("MD0001"));

        row(list, 3).performClick();
        manage = host.waitForTop(AccountManageActivity.class, 5000);
        // The store is removed only after its account screen is open, so the screen still sends
        // its code and the backend answers that the store does not exist.
        synchronized (stub) {
            stub.stores.remove(3);
        }
        confirm(manage, "newPwd2");
        assertTrue(host.waitFor(() -> "门店不存在".equals(toast()), 5000));
        // After the refusal the account screen stays on top and no password is recorded for the
        // removed store.
        assertEquals(manage, host.top());
        assertFalse(stub.storePasswords.containsKey("MD0004"));
    }

    @Test
    public void detailShowsTheStoreItIsGiven() {
        StoreListActivity screen = openList();
        RecyclerView list = list(screen, R.id.activity_store_list_mRecyclerView);
        // Positions 0 and 5 cover an enabled and a disabled store; each is handed to the detail
        // screen as the Bean_Store extra rather than by tapping its row.
        for (int position : new int[]{0, 5}) {
            Store store = (Store) adapter(list).getItem(position);
            screen.startActivity(new Intent(screen, StoreDetailActivity.class).putExtra("Bean_Store", store));
            StoreDetailActivity detail = host.waitForTop(StoreDetailActivity.class, 5000);
            View root = detail.getWindow().getDecorView();
            assertEquals(store.getStoreName(), text(root, R.id.activity_store_detail_tv_storeName));
            assertEquals(store.getStoreCode(), text(root, R.id.activity_store_detail_tv_storeCode));
            assertEquals(store.getBeginTime() + " - " + store.getEndTime(), text(root, R.id.activity_store_detail_tv_orderTime));
            assertEquals(store.getDeliverymanName(), text(root, R.id.activity_store_detail_tv_deliveryMan));
            boolean on = position == 0;
            assertEquals(on ? "启用" : "停用", text(root, R.id.activity_store_detail_tv_storeStatus));
            // The store name is green for an enabled store and light gray for a disabled one.
            assertEquals(AppUtils.getColor(detail, on ? R.color.green : R.color.gray_light),
                    ((TextView) root.findViewById(R.id.activity_store_detail_tv_storeName)).getCurrentTextColor());
            // The title's back button closes the detail, and the list must be on top again before
            // the next position.
            detail.titleView.findViewById(R.id.lonn_view_title_tv_back).performClick();
            host.waitForTop(StoreListActivity.class, 5000);
        }
    }

    /**
     * Opens the store list through the customerAccount menu and waits for the first page of 10
     * stores.
     */
    private StoreListActivity openList() {
        openMenu(login("zhangsan", "abc12345"), "customerAccount");
        StoreListActivity screen = host.waitForTop(StoreListActivity.class, 5000);
        RecyclerView list = list(screen, R.id.activity_store_list_mRecyclerView);
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 10, 5000));
        return screen;
    }

    private StoreSearchActivity openSearch(StoreListActivity screen) {
        // The search entry is the title's first right-hand button, which must be visible before it
        // is clicked.
        View right = screen.titleView.findViewById(R.id.lonn_view_title_tv_right1);
        assertTrue(right.isShown());
        right.performClick();
        return host.waitForTop(StoreSearchActivity.class, 5000);
    }

    /**
     * Runs a search and waits until at least one result is shown; a keyword with no match fails
     * here after 5 seconds.
     */
    private RecyclerView search(StoreSearchActivity search, String keyword) {
        type(search, R.id.include_title_search_et_keywords, keyword);
        search.findViewById(R.id.include_title_search_ll_confirm).performClick();
        RecyclerView list = list(search, R.id.activity_store_search_mRecyclerView);
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() > 0, 5000));
        return list;
    }

    /**
     * Types the password, taps confirm and calls host.pump, so the caller can then read the toast
     * or the top screen.
     */
    private void confirm(AccountManageActivity manage, String password) {
        type(manage, R.id.activity_account_manage_et_pwd, password);
        manage.findViewById(R.id.activity_account_manage_bt_confirm).performClick();
        host.pump();
    }

    /** storeAccount/list requests so far. */
    private long lists() {
        return stub.requests.stream().filter(r -> r.contains("storeAccount/list")).count();
    }

    private static RecyclerView list(android.app.Activity screen, int id) {
        return (RecyclerView) screen.findViewById(id);
    }

    private static BaseItemAdapter adapter(RecyclerView list) {
        return (BaseItemAdapter) list.getAdapter();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
