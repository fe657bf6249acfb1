/*
 * Robolectric tests for the login screen and for the main screen it leads to. The click helper
 * fills both fields, presses the login button and pumps once, and loginSent scans every request
 * the stub recorded for the login path. The tests cover local field checks, a dropped network,
 * accepted and refused logins, the saved account on the next start, the menu grid's screens and
 * the double back press that exits.
 */
package com.cyvitec.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.storage.AccountStore;

import com.cyvitec.crm.activity.ClientActivity;
import com.cyvitec.crm.activity.DistributionListActivity;
import com.cyvitec.crm.activity.InvoiceActivity;
import com.cyvitec.crm.activity.LaunchActivity;
import com.cyvitec.crm.activity.LoginActivity;
import com.cyvitec.crm.activity.MainActivity;
import com.cyvitec.crm.activity.SettingActivity;
import com.cyvitec.crm.activity.StoreListActivity;
import com.cyvitec.crm.bean.User;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class LoginTest extends HostTestBase {

    private boolean loginSent() {
        // Scans every recorded request, including icon fetches, not only the /v1/ calls that
        // calls() keeps.
        return stub.requests.stream().anyMatch(r -> r.contains("/user/login"));
    }

    private void click(LoginActivity login, String user, String pwd) {
        type(login, R.id.activity_login_et_account, user);
        type(login, R.id.activity_login_et_pwd, pwd);
        login.findViewById(R.id.activity_login_bt_login).performClick();
        // Pumping runs the click's posted work, so a toast caused by the click is in place before
        // the caller reads it.
        host.pump();
    }

    @Test
    public void emptyFieldsToastAndSendNothing() {
        LoginActivity login = start();
        // A single space counts as an empty account. The account is checked before the password,
        // so each case gives its own toast.
        click(login, " ", "abc12345");
        assertEquals("请输入账号", toast());
        click(login, "zhangsan", "");
        assertEquals("请输入密码", toast());
        assertFalse(loginSent());
    }

    @Test
    public void withoutNetworkTheClickToastsAndSendsNothing() {
        LoginActivity login = start();
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A DISCONNECTED active network makes the login click stop at the network toast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        click(login, "zhangsan", "abc12345");
        assertEquals(login.getString(R.string.common_network_break), toast());
        // No dialog of any kind appeared, so the check ran before any waiting dialog.
        assertNull("LoginTask stops it before the waiting dialog", ShadowDialog.getLatestDialog());
        // Waits 500 ms so that a late request would have been recorded before the check below.
        host.waitFor(() -> false, 500);
        assertFalse(loginSent());
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void rightLoginKeepsAndRemembersUserAndShowsMenuGrid() {
        MainActivity main = login("zhangsan", "abc12345");
        // The user id comes from the stub's data, and AccountStore holds the typed name and
        // password.
        User user = App.getInstance().getUserManager().getUser();
        assertEquals("1001", user.getUserId());
        User saved = AccountStore.loadAccount(main);
        assertEquals("zhangsan", saved.getUserName());
        assertEquals("abc12345", saved.getPwd());
        // Only MainActivity is left, because the launch and login screens have finished.
        assertEquals(1, host.activities().size());

        GridView grid = (GridView) main.findViewById(R.id.activity_main_gv_menu);
        assertEquals(4, grid.getAdapter().getCount());
        String[] names = {"未订货查询", "客户账号管理", "生产组发货单", "配送单"};
        for (int i = 0; i < names.length; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(names[i], ((TextView) cell.findViewById(R.id.adapter_menu_tv_title)).getText().toString());
            ImageView icon = (ImageView) cell.findViewById(R.id.adapter_menu_iv_image);
            // Icons load in the background, so each cell gets up to 5 s. The GET for an icon path
            // shows they come from the backend's static files.
            assertTrue("icon " + i, host.waitFor(() -> icon.getDrawable() != null, 5000));
        }
        assertTrue(stub.requests.contains("GET /static/menu/distributionOrder.png"));
    }

    @Test
    public void refusedLoginToastsAndRecordsTheFailure() throws Exception {
        LoginActivity login = start();
        click(login, "zhangsan", "wrong999");
        assertTrue(host.waitFor(() -> "密码错误".equals(toast()), 5000));
        assertTrue(host.top() instanceof LoginActivity);
        // A refused login appends a tracking record to usage_batch.json in the app's files
        // directory. The loop keeps the last record with this event name.
        File batch = new File(login.getFilesDir(), "usage_batch.json");
        JSONArray records = new JSONArray(new String(Files.readAllBytes(batch.toPath()), StandardCharsets.UTF_8));
        JSONObject event = null;
        for (int i = 0; i < records.length(); i++) {
            if ("TrackingLoginFailed".equals(records.getJSONObject(i).optString("event"))) {
                event = records.getJSONObject(i);
            }
        }
        assertNotNull(event);
        assertEquals("zhangsan", event.getString("userId"));
        assertEquals("密码错误", event.getString("message"));
        assertTrue(event.getString("time").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void rememberedAccountIsShownOnTheNextStart() {
        MainActivity main = login("zhangsan", "abc12345");
        // Finishing and pumping closes the main screen before the app is cleared and launched
        // again.
        main.finish();
        host.pump();
        // a new process keeps only what AccountStore saved
        App.getInstance().clearUser();
        host.launch(LaunchActivity.class);
        LoginActivity login = host.waitForTop(LoginActivity.class, 10000);
        assertEquals("zhangsan", ((EditText) login.findViewById(R.id.activity_login_et_account)).getText().toString());
        assertEquals("abc12345", ((EditText) login.findViewById(R.id.activity_login_et_pwd)).getText().toString());
    }

    @Test
    public void menusAndSettingsOpenTheirScreens() {
        MainActivity main = login("zhangsan", "abc12345");
        GridView grid = (GridView) main.findViewById(R.id.activity_main_gv_menu);
        Class<?>[] screens = {ClientActivity.class, StoreListActivity.class, InvoiceActivity.class,
                DistributionListActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Grid positions 0 to 3 open these four screens in order. Each screen is finished
            // before the next click, so waitForTop sees MainActivity again.
            grid.performItemClick(null, i, i);
            Activity screen = host.waitForTop(screens[i].asSubclass(Activity.class), 5000);
            screen.finish();
            host.waitForTop(MainActivity.class, 5000);
        }
        main.findViewById(R.id.activity_main_iv_setting).performClick();
        host.waitForTop(SettingActivity.class, 5000);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = login("zhangsan", "abc12345");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        // The first press only shows a toast that ends with the version name.
        assertEquals("再按一次退出1.0.0", toast());
        // 2300 ms is past the 2 s window, so the next press counts as a new first press and does
        // not finish the screen.
        host.waitFor(() -> false, 2300);
        main.dispatchKeyEvent(back);
        assertFalse("the first press expired after 2 s", main.isFinishing());
        main.dispatchKeyEvent(back);
        // The third press comes within 2 s of the second, so every activity closes.
        assertTrue(host.waitFor(() -> host.activities().isEmpty(), 2000));
    }
}
