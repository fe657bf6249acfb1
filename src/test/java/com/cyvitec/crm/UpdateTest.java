/*
 * Exercises the update check at launch against the version entry in stub: the optional and forced
 * upgrade dialogs, the download through the system DownloadManager, and what follows when a
 * download ends without an installable APK. Each test sets the version and launches LaunchActivity
 * through upgradeDialog, then taps dialog buttons with tap, which pumps the host so the click's
 * effects can be checked right after. Robolectric shadows provide the device side: the downloads
 * package and its enabled state, the network, external storage and the recorded download requests.
 * Checks read dialogs from ShadowDialog, toasts, and host.external, where the settings intent
 * shows up.
 */
package com.cyvitec.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.cyvitec.crm.activity.LaunchActivity;
import com.cyvitec.crm.activity.LoginActivity;
import com.cyvitec.crm.activity.TransparentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class UpdateTest extends HostTestBase {
    /**
     * Package name of the downloads app whose enabled state the app checks before it starts a
     * download.
     */
    private static final String DOWNLOADS = "com.android.providers.downloads";
    /**
     * Message of the dialog shown when no usable APK is found after a download ends; both
     * end-of-download tests expect it.
     */
    private static final String NOT_FOUND = "未找到安装包，请点击按钮重新下载";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The stand-in offers version 2 (the manifest has 1); the app starts and shows the upgrade dialog. */
    private Dialog upgradeDialog(int mustUpdate) {
        stub.version.put("versionCode", 2);
        stub.version.put("versionName", "2.0.0");
        stub.version.put("mustUpdate", mustUpdate);
        host.launch(LaunchActivity.class);
        host.waitForTop(TransparentActivity.class, 10000);
        return ShadowDialog.getLatestDialog();
    }

    /** The system's download app, installed as on a device, in the given enabled state. */
    private void downloadsApp(int state) {
        PackageInfo info = new PackageInfo();
        info.packageName = DOWNLOADS;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = DOWNLOADS;
        // The package is installed first so that the test can then set its enabled state.
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getPackageManager().setApplicationEnabledSetting(DOWNLOADS, state, 0);
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        host.pump();
    }

    @Test
    public void optionalUpdateDeclinedGoesOnToLogin() {
        // mustUpdate 0 makes the dialog optional: the left button is shown next to the upgrade
        // button.
        Dialog dialog = upgradeDialog(0);
        assertEquals("发现新版本:2.0.0", text(dialog, R.id.lonn_dialog_titlemsg_tv_title));
        assertEquals("修复已知问题", text(dialog, R.id.lonn_dialog_titlemsg_tv_msg));
        assertEquals("升级", text(dialog, R.id.lonn_dialog_titlemsg_bt_right));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lonn_dialog_titlemsg_bt_left).getVisibility());
        // Declining continues the launch to the login screen, and the launch and transparent
        // screens are gone, leaving one activity.
        tap(dialog, R.id.lonn_dialog_titlemsg_bt_left);
        host.waitForTop(LoginActivity.class, 10000);
        assertEquals(1, host.activities().size());
    }

    @Test
    public void forcedUpdateDownloadsTheVersionApk() {
        // The downloads app starts disabled, so the first upgrade tap must be turned away.
        downloadsApp(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        Dialog dialog = upgradeDialog(1);
        // A forced update hides the left button, leaving upgrade as the only button.
        assertEquals(View.GONE, dialog.findViewById(R.id.lonn_dialog_titlemsg_bt_left).getVisibility());
        assertEquals("升级", text(dialog, R.id.lonn_dialog_titlemsg_bt_right));

        // download app disabled: its settings screen and a hint
        tap(dialog, R.id.lonn_dialog_titlemsg_bt_right);
        assertEquals("请先启用下载管理程序", toast());
        // The hint comes with an intent to the downloads app's details page in settings, addressed
        // by its package URI.
        Intent settings = host.external.get(0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + DOWNLOADS, settings.getDataString());

        // offline: the network hint, nothing downloaded
        app.getPackageManager().setApplicationEnabledSetting(DOWNLOADS, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline tap.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(dialog, R.id.lonn_dialog_titlemsg_bt_right);
        assertEquals(app.getString(R.string.common_network_break), toast());
        // With no active network the app stops before asking the download manager for anything.
        assertEquals(0, downloads().getRequestCount());

        shadowOf(cm).setActiveNetworkInfo(network);
        tap(dialog, R.id.lonn_dialog_titlemsg_bt_right);
        assertEquals(1, downloads().getRequestCount());
        // The single request fetches the version's url, titled with the app name and typed as an
        // Android package archive.
        DownloadManager.Request request = downloads().getRequest(0);
        assertEquals(stub.version.get("url"), shadowOf(request).getUri().toString());
        assertEquals(app.getString(R.string.app_name), shadowOf(request).getTitle());
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());
        // While the download runs, a waiting dialog is the latest one shown.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertEquals("请稍等", text(waiting, R.id.lonn_dialog_waiting_tv_loading));
    }

    @Test
    public void completedDownloadWithoutThisAppsApkAsksToDownloadAgain() throws Exception {
        downloadsApp(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        // Mounted storage gives the download a place on external storage; apk is the file the app
        // looks for once the download completes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Dialog dialog = upgradeDialog(1);
        File apk = new File(Environment.getExternalStorageDirectory() + "/download/crm_update.apk");
        // Round 0 completes with no file at all, while round 1 first writes the bytes the version
        // url serves into that file, so both a missing and a foreign file are covered.
        for (int round = 0; round < 2; round++) {
            tap(dialog, R.id.lonn_dialog_titlemsg_bt_right);
            if (round == 1) {
                // the second time the download brings what the stand-in serves at the version's URL: not an APK
                // of this package with its signatures
                try (InputStream in = new URL(String.valueOf(stub.version.get("url"))).openStream()) {
                    Files.write(apk.toPath(), in.readAllBytes());
                }
            }
            // The test sends the completion broadcast itself, then pumps so the app reacts to it.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            host.pump();
            // Two dialogs follow each completion: the second-to-last says the download is done,
            // and the latest, still showing, carries the not-found message with the upgrade button
            // to try again.
            Dialog install = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
            assertEquals("下载完成，请点击按钮进行安装", text(install, R.id.lonn_dialog_titlemsg_tv_msg));
            dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(NOT_FOUND, text(dialog, R.id.lonn_dialog_titlemsg_tv_msg));
            assertEquals("升级", text(dialog, R.id.lonn_dialog_titlemsg_bt_right));
        }
        // The written file is left in place, and host.external stays empty, so no intent such as
        // an installer was sent.
        assertTrue(apk.exists());
        assertTrue(host.external.isEmpty());
    }

    @Test
    public void cancelledDownloadWithoutExternalStorageAsksToDownloadAgain() {
        downloadsApp(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Dialog dialog = upgradeDialog(1);
        tap(dialog, R.id.lonn_dialog_titlemsg_bt_right);
        // the user cancels the download in its notification: the download manager drops it and reports it ended
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The unfiltered query returns the enqueued download; moveToFirst must succeed for there
        // to be an id to remove.
        Cursor download = manager.query(new DownloadManager.Query());
        assertTrue(download.moveToFirst());
        manager.remove(download.getLong(download.getColumnIndex(DownloadManager.COLUMN_ID)));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        host.pump();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(NOT_FOUND, text(dialog, R.id.lonn_dialog_titlemsg_tv_msg));
        assertTrue(host.external.isEmpty());
    }

    @Test
    public void refusedVersionCheckShowsTheReasonAndClosesTheApp() {
        // An empty version map makes the version check refuse, and its message is shown as a
        // toast.
        stub.version.clear();
        host.launch(LaunchActivity.class);
        assertTrue(host.waitFor(() -> "暂无可用的版本信息".equals(toast()), 10000));
        // The time is read once the toast is seen, so the next check asserts the app stays at
        // least 2.5 s after the message before all its activities close.
        long shown = System.currentTimeMillis();
        assertTrue(host.waitFor(() -> host.activities().isEmpty(), 10000));
        assertTrue(System.currentTimeMillis() - shown >= 2500);
    }
}
