package com.cyvitec.crm;

import android.app.Activity;
import android.widget.EditText;

import backend.BackendStub;
import host.AndroidHost;

import com.cyvitec.crm.activity.LaunchActivity;
import com.cyvitec.crm.activity.LoginActivity;
import com.cyvitec.crm.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
        host = new AndroidHost();
    }

    @After
    public void stopBackend() {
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

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
