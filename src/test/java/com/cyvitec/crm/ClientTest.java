/*
 * Robolectric tests of the client list screen against a stub backend, driven through HostTestBase
 * helpers. They cover paging and refresh of the list, the confirm dialog shown before calling a
 * client, and retrying load-more after the backend refuses a page. Each test logs in, opens the
 * list from the menu and waits for the first page of 10 rows.
 */
package com.cyvitec.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvitec.crm.activity.ClientActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ui.dialog.TitleMessageDialog;

public class ClientTest extends HostTestBase {

    @Test
    public void listShowsClientsPagesEndsAndRefreshes() throws Exception {
        RecyclerView list = openList();
        View first = row(list, 0);
        assertEquals("好又多便利店（1店）", text(first, R.id.adapter_client_tv_name));
        assertEquals("S0101", text(first, R.id.adapter_client_tv_code));
        assertEquals("17:00", text(first, R.id.adapter_client_tv_time));
        assertEquals("店主外出", text(first, R.id.adapter_client_tv_remark));
        assertEquals(R.drawable.bt_call_him, background(first, R.id.adapter_client_rl_call));
        // Row 3's call area has the disabled background, which is the case the call test checks
        // for no dialog.
        assertEquals(R.drawable.bt_call_him_disable, background(row(list, 3), R.id.adapter_client_rl_call));

        list.scrollToPosition(9);
        // Bringing row 9, the last row of page one, on screen loads page two, and the count grows
        // to 14.
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 14, 5000));
        assertEquals(R.drawable.bt_call_him_disable, background(row(list, 12), R.id.adapter_client_rl_call));
        list.scrollToPosition(13);
        // With a condition that is never true, this simply lets a second pass before the request
        // log is checked for a page-3 call.
        host.waitFor(() -> false, 1000);
        assertFalse(stub.requests.toString().contains("pageNo=3"));
        assertEquals(14, list.getAdapter().getItemCount());

        // The stub's shared client data is edited while holding the stub's monitor.
        synchronized (stub) {
            stub.clients.get(0).put("notOrderRemark", "已联系");
        }
        pullToRefresh(list);
        // Refresh replaces rather than appends: the count drops back to one page, and row 0 shows
        // the edited remark.
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 10, 5000));
        assertEquals("已联系", text(row(list, 0), R.id.adapter_client_tv_remark));
    }

    @Test
    public void callAreaAsksThenCallsOnlyWithANumber() {
        RecyclerView list = openList();
        row(list, 0).findViewById(R.id.adapter_client_rl_call).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TitleMessageDialog && dialog.isShowing());
        assertEquals("王丽  13800131000", text(dialog.getWindow().getDecorView(), R.id.lonn_dialog_titlemsg_tv_title));
        assertEquals("取消", text(dialog.getWindow().getDecorView(), R.id.lonn_dialog_titlemsg_bt_left));
        assertEquals("联系他", text(dialog.getWindow().getDecorView(), R.id.lonn_dialog_titlemsg_bt_right));
        // Cancel dismisses the dialog and starts no external intent.
        dialog.findViewById(R.id.lonn_dialog_titlemsg_bt_left).performClick();
        host.pump();
        assertFalse(dialog.isShowing());
        assertTrue(host.external.isEmpty());

        row(list, 1).findViewById(R.id.adapter_client_rl_call).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, second);
        second.findViewById(R.id.lonn_dialog_titlemsg_bt_right).performClick();
        host.pump();
        assertFalse(second.isShowing());
        assertEquals(1, host.external.size());
        Intent call = host.external.get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The intent carries the number in a tel: URI, the form AppUtils.callPhone builds.
        assertEquals("tel:13800131007", call.getDataString());

        row(list, 3).findViewById(R.id.adapter_client_rl_call).performClick();
        host.pump();
        // Row 3's call area opens no dialog, so the latest dialog is still the second one.
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backendRefusalShowsItsMessageAndLoadMoreCanBeRetried() {
        RecyclerView list = openList();
        Map.Entry<String, Map<String, Object>> session = stub.sessions.entrySet().iterator().next();
        // Clearing the sessions makes the stub refuse later requests. The saved entry restores
        // them below.
        stub.sessions.clear();
        list.scrollToPosition(9);
        assertTrue(host.waitFor(() -> "请先登录".equals(toast()), 5000));
        host.waitFor(() -> false, 500);
        assertEquals(10, list.getAdapter().getItemCount());

        // A failed load-more does not end the list: the next time the last row shows, it asks again.
        stub.sessions.put(session.getKey(), session.getValue());
        // Scrolling away and back rebinds the last row, and that rebinding is what asks for
        // load-more again.
        list.scrollBy(0, -10000);
        host.pump();
        list.scrollBy(0, 10000);
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 14, 5000));
    }

    private RecyclerView openList() {
        openMenu(login("zhangsan", "abc12345"), "noRation");
        ClientActivity screen = host.waitForTop(ClientActivity.class, 5000);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.activity_client_mRecyclerView);
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 10, 5000));
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
