/*
 * Covers three things around the app's screens: the crash handler that keeps uncaught exceptions
 * as reports, the session tracking around the launch screen, and the web page screen. Crash
 * reports are read back through CrashHandler.createPayload, with reports and count picking out the
 * report array and each report's count. The session test reads what was stored through IoUtils and
 * PrefsStorage, and the web test drives the page's chrome client directly.
 */
package com.cyvitec.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.io.IoUtils;
import app.prefs.PrefsStorage;
import app.register.CrashHandler;
import app.usage.SessionTracker;

import com.cyvitec.crm.activity.HtmlActivity;
import com.cyvitec.crm.activity.LaunchActivity;
import com.cyvitec.crm.activity.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;

public class UsageTest extends HostTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The exception is thrown on a fresh thread so it reaches the default uncaught-exception
     * handler instead of failing the test; join returns only after that handler has run on the
     * dying thread.
     */
    private static void crashOnAThread(RuntimeException crash) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        thread.join();
    }

    /** The reports in the pending crash payload: its only array (the keys come from the masked table). */
    private JSONArray reports() throws Exception {
        JSONObject payload = CrashHandler.createPayload(app);
        // The first JSONArray value found is taken; a payload with none fails the test.
        for (Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
            Object value = payload.get(keys.next());
            if (value instanceof JSONArray) {
                return (JSONArray) value;
            }
        }
        throw new AssertionError("no reports in the payload");
    }

    /** A report's count: its only int value. */
    private static int count(JSONObject report) throws Exception {
        for (Iterator<String> keys = report.keys(); keys.hasNext(); ) {
            Object value = report.get(keys.next());
            if (value instanceof Integer) {
                return (Integer) value;
            }
        }
        throw new AssertionError("no count in the report");
    }

    @Test
    public void uncaughtExceptionIsKeptAndARepeatRaisesItsCount() throws Exception {
        start();
        // start() must leave CrashHandler installed as the JVM-wide default handler, and before
        // any crash there is no payload.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertNull(CrashHandler.createPayload(app));
        // with the backend gone nothing can take the report away
        stub.stop();
        RuntimeException crash = new IllegalStateException("扫描失败");
        crashOnAThread(crash);
        // The first crash creates one report with count 1; throwing the same exception again adds
        // no report but raises its count to 2.
        assertEquals(1, reports().length());
        assertEquals(1, count(reports().getJSONObject(0)));
        crashOnAThread(crash);
        assertEquals(1, reports().length());
        assertEquals(2, count(reports().getJSONObject(0)));
    }

    @Test
    public void leavingAScreenStoresItsSession() {
        // Both flags are static and outlive a test, so they are cleared before the launch that
        // should set them.
        SessionTracker.started = false;
        SessionTracker.stopped = false;
        long launched = System.currentTimeMillis();
        host.launch(LaunchActivity.class);
        assertTrue(SessionTracker.started);
        assertNull(IoUtils.loadJson(app, ""));
        host.waitForTop(LoginActivity.class, 10000);
        // stopped must be set by the time the login screen has replaced the launch screen.
        assertTrue(SessionTracker.stopped);
        // the splash's session is stored (its file and keys from the masked table are empty) when the login
        // screen takes over, with the time it ended, after the splash's 3 s
        assertTrue(host.waitFor(() -> IoUtils.loadJson(app, "") != null, 5000));
        assertTrue(PrefsStorage.getInstance().getLong(app, "", 0) - launched >= 3000);
        // with all its keys empty the last value put stays: the time of day the session was stored
        assertTrue(IoUtils.loadJson(app, "").optString("").matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void webPageLoadsItsUrlAndShowsTheProgress() {
        String url = "http://backend.example/static/help.html";
        // start() returns the login screen, from which the web screen is opened with the page in
        // its url extra.
        LoginActivity login = start();
        login.startActivity(new Intent(login, HtmlActivity.class).putExtra("url", url));
        HtmlActivity html = host.waitForTop(HtmlActivity.class, 5000);
        WebView web = (WebView) html.findViewById(R.id.activity_html_wv_webView);
        ProgressBar bar = (ProgressBar) html.findViewById(R.id.activity_html_pb_progressBar);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebChromeClient page = shadowOf(web).getWebChromeClient();
        // Progress 40 is mirrored by the bar, which stays visible; 100 means the page is loaded
        // and hides it.
        page.onProgressChanged(web, 40);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        page.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
