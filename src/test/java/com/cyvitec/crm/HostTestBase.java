package com.cyvitec.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import backend.BackendStub;
import host.AndroidHost;

import com.cyvitec.crm.activity.LaunchActivity;
import com.cyvitec.crm.activity.LoginActivity;
import com.cyvitec.crm.activity.MainActivity;
import com.cyvitec.crm.bean.Menu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a fresh backend stand-in (reached through the JVM proxy settings) and starts the app the way the
 * launcher does, from LaunchActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    protected BackendStub stub;
    protected AndroidHost host;

    @Before
    public void startBackend() {
        stub = BackendStub.start("stubs/data.json");
        // The class comment says the backend is reached through the JVM proxy settings. These
        // properties send each plain-HTTP call to the stub's port, and they are set before the
        // host exists.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
        host = new AndroidHost();
    }

    @After
    public void stopBackend() {
        host.leave();
        stub.stop();
    }

    /** App start up to the login screen. */
    protected LoginActivity start() {
        host.launch(LaunchActivity.class);
        return host.waitForTop(LoginActivity.class, 10000);
    }

    /** App start and login through the login screen. */
    protected MainActivity login(String user, String password) {
        LoginActivity login = start();
        type(login, R.id.activity_login_et_account, user);
        type(login, R.id.activity_login_et_pwd, password);
        login.findViewById(R.id.activity_login_bt_login).performClick();
        return host.waitForTop(MainActivity.class, 10000);
    }

    /** Taps the main menu's grid cell of the given menuCode. */
    protected static void openMenu(MainActivity main, String menuCode) {
        GridView grid = (GridView) main.findViewById(R.id.activity_main_gv_menu);
        // Every cell whose code matches is tapped. A code that is not in the grid taps nothing,
        // and the caller's later waitForTop then times out.
        for (int i = 0; i < grid.getCount(); i++) {
            if (menuCode.equals(((Menu) grid.getItemAtPosition(i)).getMenuCode())) {
                grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
            }
        }
    }

    /** A click on a view of the top screen. */
    protected void tap(int id) {
        host.top().findViewById(id).performClick();
        host.pump();
    }

    protected String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /** The backend calls so far, without the menu icons (which may still be loading). */
    protected List<String> calls() {
        List<String> calls = new ArrayList<>(stub.requests);
        // Only "/v1/" API calls are kept. Icon fetches such as "GET /static/menu/..." are dropped,
        // so call counts do not depend on when the icons finish loading.
        calls.removeIf(call -> !call.contains("/v1/"));
        return calls;
    }

    protected String lastCall() {
        List<String> calls = calls();
        // Throws IndexOutOfBoundsException when no API call has been recorded yet.
        return calls.get(calls.size() - 1);
    }

    /** Scrolls to row 10, which asks for page 2 (all rows in all), then to the last row, which asks for nothing. */
    protected void pageToEnd(RecyclerView list, int all, String page2) {
        // Position 9 is the tenth row, the last of a 10-row first page. Binding it makes the list
        // ask for page 2.
        list.scrollToPosition(9);
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == all, 5000));
        assertEquals(page2, lastCall());
        int sent = calls().size();
        list.scrollToPosition(all - 1);
        // The condition is never true, so this only pumps for 500 ms. That gives a stray extra
        // page request time to be sent before the count is compared.
        host.waitFor(() -> false, 500);
        assertEquals("no page after the last", sent, calls().size());
    }

    /** A pull from the top of the list: what its SwipeRefreshLayout calls on release (the animation does not run here). */
    protected void pullToRefresh(RecyclerView list) throws Exception {
        list.scrollToPosition(0);
        // Waits until the list is at its top, where a real pull would start.
        host.waitFor(() -> !list.canScrollVertically(-1), 1000);
        // SwipeRefreshLayout offers no public way to fire its listener, so its private field is
        // read. The list's parent must be that SwipeRefreshLayout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Scrolls the list to the row at position (binding it, as a user's scroll does) and gives its view. */
    protected View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // A row has no view holder until a layout pass binds it, so this waits for one rather than
        // reading it right away.
        if (!host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 5000)) {
            throw new AssertionError("row " + position + " not shown");
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The drawable resource a view's background was made from. */
    protected static int background(View view, int id) {
        return Shadows.shadowOf(view.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
