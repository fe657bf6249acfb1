/*
 * Start-up tests: a normal start shows the splash for at least 3 s, asks for the latest version
 * and ends with the login screen alone. With the stub stopped, the app shows a failure toast and
 * then closes every activity.
 */
package com.cyvitec.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvitec.crm.activity.LaunchActivity;

import org.junit.Test;

public class StartTest extends HostTestBase {

    @Test
    public void splashAndVersionCheckLeadToLogin() {
        long started = System.currentTimeMillis();
        start();
        assertTrue("splash shown for 3 s", System.currentTimeMillis() - started >= 3000);
        assertTrue(stub.requests.contains("GET /v1/m/pda/version/latest"));
        assertEquals(1, host.activities().size());
    }

    @Test
    public void unreachableBackendClosesTheAppThreeSecondsLater() {
        stub.stop();
        host.launch(LaunchActivity.class);
        assertTrue(host.waitFor(() -> "连接服务器失败，应用程序将在3秒内退出".equals(toast()), 10000));
        long shown = System.currentTimeMillis();
        assertTrue(host.waitFor(() -> host.activities().isEmpty(), 10000));
        // The limit is 2500, not 3000, because the toast is seen only when waitFor polls, after it
        // first appeared.
        assertTrue(System.currentTimeMillis() - shown >= 2500);
    }
}
