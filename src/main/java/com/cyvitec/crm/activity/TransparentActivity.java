/*
 * Runs an app-update flow for a Version passed in the extras. loadData registers a receiver for
 * completed downloads and then shows the update dialog; a forced update uses a different dialog
 * layout and dismiss mode. Declining sends an update broadcast through LaunchActivity and closes
 * the screen. Accepting queues the APK with DownloadManager once the download service and network
 * are available. When a download completes, an install dialog appears and installApk starts right
 * away. It opens the file only if it exists and its signatures match the installed app's;
 * otherwise the update dialog returns so the user can download again.
 */
package com.cyvitec.crm.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Window;

import ui.dialog.TitleMessageDialog;

import com.lonn.core.bean.Version;
import com.lonn.core.utils.AppUtils;
import com.lonn.core.utils.ResultCallback;
import com.lonn.core.utils.StringUtils;
import com.cyvitec.crm.R;
import com.cyvitec.crm.base.BaseActivity;

import java.io.File;
import java.util.Arrays;

public class TransparentActivity extends BaseActivity  {

    @Override
    protected void handleExtras(Bundle extras) {
        // The Version read here is used by loadData and later by installApk, which reopens the
        // update dialog when no usable package is found.
        version = (Version) extras.getSerializable("bean_version");
        // requestWindowFeature only takes effect when it is called before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void loadData() {
        // The receiver is registered before the dialog is shown, so it exists before any download
        // can be queued.
        registerDownloadReceiver();
        showUpdateDialog(version);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterDownloadReceiver();
    }

    /**
     *  显示升级对话框
     */
    private void showUpdateDialog(final Version v) {
        if (v != null) {
            int type = TitleMessageDialog.TITLE_AND_MESSAGE;
            int dismiss = TitleMessageDialog.DISMISS_AUTO;
            // A must-update value of 1 switches to the message-only layout and passes 1 as the
            // dismiss mode in place of DISMISS_AUTO; every other value keeps the defaults.
            if (1 == v.getMustUpdate()) {
                type = TitleMessageDialog.MESSAGE_ONLY;
                dismiss = 1;
            }
            updateDialog = new TitleMessageDialog(this, type, new ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean pCallbackValue) {
                    // A false result means the user declined. The LaunchActivity broadcast is sent
                    // with true and no extra data, and then this screen closes.
                    if (!pCallbackValue){
                        LaunchActivity.sendUpdateBroadcast(TransparentActivity.this, true, null);
                        finish();
                    }else if (AppUtils.isDownloadManagerEnabled(TransparentActivity.this)){
                        if (AppUtils.isNetworkAvailable(TransparentActivity.this)){
                            startDownload(v.getUrl());
                        } else {
                            StringUtils.showToast(TransparentActivity.this, R.string.common_network_break);
                        }
                    } else {
                        // With the system download service disabled, its application settings page
                        // is opened so the user can enable it; nothing is queued.
                        openDownloadSettings();
                        StringUtils.showToast(TransparentActivity.this, "请先启用下载管理程序");
                    }
                }
            }, dismiss);
            updateDialog.show();
            // Title, message and button text are set after show(), and the dialog cannot be
            // dismissed with back.
            updateDialog.setTitleAndMessage("发现新版本:" + v.getVersionName(), v.getLogMsg());
            updateDialog.setRightText("升级");
            updateDialog.setCancelable(false);
        }
    }

    private void dismissUpdateDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }

    private void showInstallDialog() {
        // 安装软件的对话框
        installDialog = new TitleMessageDialog(this, TitleMessageDialog.MESSAGE_ONLY, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean valid) {
                // The dialog's result is ignored; any press of its button tries to install.
                installApk();
            }
        }, 1);
        installDialog.show();
        installDialog.setTitleAndMessage(null, "下载完成，请点击按钮进行安装");
        installDialog.setRightText("安装新版本");
        installDialog.setCancelable(false);
    }

    /**
     *  关闭安装对话框
     */
    private void dismissInstallDialog() {
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
        }
    }

    private void openDownloadSettings() {
        String packageName="com.android.providers.downloads";
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens the application-details settings page for the system downloads provider package.
        intent.setData(Uri.parse("package:" + packageName));
        startActivity(intent);
    }

    private void startDownload(String url) {
        dismissUpdateDialog();
        showLoadingWithMessage("请稍等");
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType("application/vnd.android.package-archive");
        request.setTitle(getResources().getString(R.string.app_name));
        // With external storage available, any old copy is deleted first, or the parent directory
        // is created. The download then goes to the public Downloads directory under the fixed
        // name. Without external storage no destination is set, and DownloadManager picks the
        // location itself.
        if (AppUtils.isExternalStorageAvailable()) {
            File file = new File(Environment.getExternalStorageDirectory() + "/download/" + "crm_update.apk");
            if (file != null) {
                if (file.exists()) {
                    file.delete();
                } else {
                    file.getParentFile().mkdirs();
                }
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "crm_update.apk");
        }
        // The id is kept so installApk can ask DownloadManager for the local file name when the
        // fixed path was not used.
        downloadId = downloadManager.enqueue(request);
    }

    private void installApk() {
        File file;
        if (AppUtils.isExternalStorageAvailable()) {
            // This path is built the same way as the one cleaned up in startDownload.
            file = new File(Environment.getExternalStorageDirectory() + "/download/" + "crm_update.apk");
        } else {
            String fileName = null;
            // Without external storage, the file location comes from DownloadManager's record for
            // downloadId; a missing row or cursor leaves the file null.
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor c = downloadManager.query(query);
            if (c != null) {
                if (c.moveToFirst()) {
                    fileName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                }
                c.close();
            }
            file = fileName != null ? new File(fileName) : null;
        }
        // A missing file and a file whose signatures do not match take the same branch: no install
        // is started.
        if (file != null && file.exists() && hasMatchingSignature(file)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is set on the intent; the APK MIME type selects the system package
            // installer for the file URI.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(i);
        } else {
            if (version != null) {
                // 没有找到安装包
                dismissInstallDialog();
                showUpdateDialog(version);
                // The reopened update dialog gets a message saying the package was not found, so
                // its button downloads again.
                updateDialog.setTitleAndMessage(null, "未找到安装包，请点击按钮重新下载");
            } else {
                // 没有找到安装包且版本信息为空
                StringUtils.showToast(getApplicationContext(), "Update file can not found!");
            }
        }
    }

    private boolean hasMatchingSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            // Returns false when the archive cannot be read, has no signatures, or declares a
            // package name different from this app's.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element in order, so
            // differences in count or order both give false.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // The installed package cannot be looked up, so no match is reported.
            return false;
        }
    }

    private void registerDownloadReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The filter is by action only, so any DownloadManager completion reaches
        // downloadReceiver, whatever its download id.
        registerReceiver(downloadReceiver, myIntentFilter);
    }

    private void unregisterDownloadReceiver() {
        // Called from onDestroy, which pairs it with the registration done in loadData.
        unregisterReceiver(downloadReceiver);
    }

    // 下载Manager
    private DownloadManager downloadManager;
    // 安装更新对话框
    private TitleMessageDialog updateDialog;
    // 安装对话框
    private TitleMessageDialog installDialog;
    // 下载的id
    private long downloadId;
    // 版本信息
    private Version version;

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On completion the loading message is removed, the install dialog is shown, and
            // installApk runs immediately; the dialog's button can then start the same install
            // again.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                dismissLoading();
                showInstallDialog();
                installApk();
            }
        }
    };
}
