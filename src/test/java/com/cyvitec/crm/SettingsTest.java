/*
 * Robolectric tests for the settings screen and for the password change screen it opens.
 * settings() logs in and opens settings, and pwdScreen goes one step further. change clears
 * earlier toasts, fills the old, new and repeat fields, confirms, pumps and returns the toast.
 * changeSent scans the recorded requests for the password update path.
 */
package com.cyvitec.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.storage.AccountStore;

import com.cyvitec.crm.activity.LoginActivity;
import com.cyvitec.crm.activity.MainActivity;
import com.cyvitec.crm.activity.PWDActivity;
import com.cyvitec.crm.activity.SettingActivity;
import com.cyvitec.crm.bean.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends HostTestBase {

    private SettingActivity settings() {
        login("zhangsan", "abc12345").findViewById(R.id.activity_main_iv_setting).performClick();
        return host.waitForTop(SettingActivity.class, 5000);
    }

    private PWDActivity pwdScreen() {
        settings().findViewById(R.id.activity_setting_rl_pwd).performClick();
        return host.waitForTop(PWDActivity.class, 5000);
    }

    private String change(PWDActivity pwd, String old, String fresh, String again) {
        // Without the reset, an attempt that shows no toast would return the previous attempt's
        // text.
        ShadowToast.reset();
        type(pwd, R.id.activity_pwd_et_oldpwd, old);
        type(pwd, R.id.activity_pwd_et_newpwd, fresh);
        type(pwd, R.id.activity_pwd_et_repwd, again);
        pwd.findViewById(R.id.activity_pwd_bt_confirm).performClick();
        host.pump();
        return toast();
    }

    private boolean changeSent() {
        return stub.requests.stream().anyMatch(r -> r.contains("/user/updateUserPwd"));
    }

    @Test
    public void passwordChecksToastAndSendNothing() {
        PWDActivity pwd = pwdScreen();
        assertEquals("请输入原始密码", change(pwd, "", "abc123456", "abc123456"));
        // The old password is compared with the saved one on the device, abc12345 here, so the
        // mismatch is reported without a request.
        assertEquals("原始密码输入错误", change(pwd, "abc1234", "abc123456", "abc123456"));
        assertEquals("请输入新的密码", change(pwd, "abc12345", "", ""));
        String rule = "新密码长度为8-12位，必须同时包含字母和数字，且不支持特殊字符";
        // The cases break the rule in turn: 7 characters, 13 characters, letters only, digits
        // only, and an underscore.
        for (String bad : new String[]{"abc1234", "abcd12345678x", "abcdefgh", "12345678", "abc1234_"}) {
            assertEquals(bad, rule, change(pwd, "abc12345", bad, bad));
        }
        // The repeat field is checked last: first that it is empty, then that it differs from the
        // new password.
        assertEquals("请再次输入新的密码", change(pwd, "abc12345", "abc123456", ""));
        assertEquals("两次输入的密码不一致", change(pwd, "abc12345", "abc123456", "abc123457"));
        assertFalse(changeSent());
        assertSame(pwd, host.top());
    }

    @Test
    public void validChangeIsKeptAndClosesTheScreen() {
        PWDActivity pwd = pwdScreen();
        change(pwd, "abc12345", "new12345", "new12345");
        SettingActivity settings = host.waitForTop(SettingActivity.class, 5000);
        assertEquals("密码修改成功", toast());
        // A change the backend accepts updates both the saved account and the stub's stored user.
        assertTrue(stub.requests.contains("POST /v1/m/pda/user/updateUserPwd oldPwd=abc12345&newPwd=new12345"));
        assertEquals("new12345", AccountStore.loadAccount(settings).getPwd());
        assertEquals("new12345", stub.users.get(0).get("password"));

        // type 1 (a change that must be made before working): no back button, MainActivity follows
        settings.startActivity(new Intent(settings, PWDActivity.class).putExtra("type", 1));
        pwd = host.waitForTop(PWDActivity.class, 5000);
        // The title bar's back button is hidden in this mode.
        assertEquals(View.GONE, pwd.findViewById(R.id.lonn_view_title_tv_back).getVisibility());
        change(pwd, "new12345", "abc12345", "abc12345");
        host.waitForTop(MainActivity.class, 5000);
        // MainActivity is now on top, and SettingActivity stays in the stack at index 1 of
        // host.activities().
        assertEquals(SettingActivity.class, host.activities().get(1).getClass());
        assertEquals("abc12345", AccountStore.loadAccount(settings).getPwd());
    }

    @Test
    public void refusedChangeShowsTheBackendMessage() {
        PWDActivity pwd = pwdScreen();
        // The stub's password now differs from the saved one. The local check still passes and the
        // backend refuses, so its own message shows.
        stub.users.get(0).put("password", "elsewhere1");
        change(pwd, "abc12345", "new12345", "new12345");
        assertTrue(host.waitFor(() -> "原密码错误".equals(toast()), 5000));
        assertSame(pwd, host.top());
        // A refused change leaves the screen open and keeps the old saved password.
        assertEquals("abc12345", AccountStore.loadAccount(pwd).getPwd());
    }

    @Test
    public void logoutAfterConfirmReturnsToLogin() {
        SettingActivity settings = settings();
        User before = App.getInstance().getUserManager().getUser();
        settings.findViewById(R.id.activity_setting_rl_logout).performClick();
        // The left dialog button cancels: no logout request is sent and settings stays on top.
        ShadowDialog.getLatestDialog().findViewById(R.id.lonn_dialog_titlemsg_bt_left).performClick();
        host.waitFor(() -> false, 300);
        assertFalse(stub.requests.contains("GET /v1/m/pda/user/logout"));
        assertSame(settings, host.top());

        settings.findViewById(R.id.activity_setting_rl_logout).performClick();
        // The right button confirms. The logout GET is sent, the stub drops the session, only
        // LoginActivity is left and the user object is replaced.
        ShadowDialog.getLatestDialog().findViewById(R.id.lonn_dialog_titlemsg_bt_right).performClick();
        LoginActivity login = host.waitForTop(LoginActivity.class, 5000);
        assertTrue(stub.requests.contains("GET /v1/m/pda/user/logout"));
        assertTrue(stub.sessions.isEmpty());
        assertEquals(1, host.activities().size());
        assertNotSame(before, App.getInstance().getUserManager().getUser());
        // The saved account name is still filled in after logout.
        assertEquals("zhangsan", ((EditText) login.findViewById(R.id.activity_login_et_account)).getText().toString());
    }
}
