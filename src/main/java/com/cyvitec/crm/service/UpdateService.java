/*
 * Started service that does one version check per start command. It fetches the latest version
 * through HttpTask, asking for only the "data" part of the reply, maps it to Version and compares
 * its version code with the installed one. A higher code opens TransparentActivity with the
 * Version as an extra. Otherwise, or on any failure, LaunchActivity is told through
 * sendUpdateBroadcast. The service stops itself in onFinish.
 */
package com.cyvitec.crm.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lonn.core.bean.Version;
import com.cyvitec.crm.activity.LaunchActivity;
import com.cyvitec.crm.activity.TransparentActivity;
import com.cyvitec.crm.utils.ObjectMapperHelper;

import app.net.http.HttpCallback;
import app.net.http.HttpRequests;
import app.net.http.HttpTask;

/**
 * 启动时检查新版本: 有新版本时打开升级页面, 否则通知LaunchActivity继续; 失败时通知LaunchActivity退出
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Used only in started mode; binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new HttpTask(this).execute(HttpRequests.createCommitRequest("http://backend.example/v1/m/pda/version/latest", Request.Method.GET), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    Version version = ObjectMapperHelper.getMapper().readValue(result, Version.class);
                    // Installed versionCode that the server's code must exceed. For example,
                    // server 12 against installed 11 opens the upgrade page, while 11 against 11
                    // continues.
                    int installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    if (version.getVersionCode() > installed) {
                        Intent i = new Intent(UpdateService.this, TransparentActivity.class);
                        // Needed because the activity is started from a Service, which has no task
                        // of its own.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("bean_version", version);
                        startActivity(i);
                    } else {
                        LaunchActivity.sendUpdateBroadcast(UpdateService.this, true, null);
                    }
                } catch (Exception e) {
                    // Any failure in mapping, package lookup or starting the activity is reported
                    // as failure with no message.
                    LaunchActivity.sendUpdateBroadcast(UpdateService.this, false, null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // 服务器拒绝时显示其原因, 网络错误时显示默认提示
                LaunchActivity.sendUpdateBroadcast(UpdateService.this, false, error.getCause() == null ? error.getMessage() : null);
            }

            @Override
            public void onFinish() {
                // Runs after onSuccess or onError, so the service stops once the check has been
                // handled.
                stopSelf();
            }
        }, false);
        // The system does not restart the service if it is killed before the check ends.
        return START_NOT_STICKY;
    }
}
