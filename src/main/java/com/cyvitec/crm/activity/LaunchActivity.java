/*
 * Launch screen that starts UpdateService and waits for two things before opening LoginActivity: a
 * fixed splash delay and a broadcast reporting whether the update step succeeded. Each of these
 * sets its own flag and then calls openLoginIfReady, so whichever finishes second opens login. A
 * failed update shows a message and closes every activity after three seconds.
 */
package com.cyvitec.crm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.stack.ActivityStack;

import com.lonn.core.utils.StringUtils;
import com.cyvitec.crm.R;
import com.cyvitec.crm.base.BaseActivity;
import com.cyvitec.crm.service.UpdateService;

import java.util.Timer;
import java.util.TimerTask;

public class LaunchActivity extends BaseActivity {
    /**
     * Both flags start false; canOpenLogin needs both to be true.
     */
    private boolean isSplashFinished = false;
    private boolean isUpdateReady = false;
    /**
     * Splash length in milliseconds, measured from loadData.
     */
    private final int splashDelay = 3000;
    private Timer timer;

    /**
     * Listens for the action sent by sendUpdateBroadcast. Success may open login; failure
     * schedules a full app exit.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("LaunchActivity.action.update".equals(action)) {
                // A missing extra counts as failure because the default is false.
                isUpdateReady = intent.getBooleanExtra("LaunchActivity.extra.update", false);
                if (isUpdateReady) {
                    openLoginIfReady();
                } else {
                    String errorMsg = intent.getStringExtra("LaunchActivity.error");
                    if (TextUtils.isEmpty(errorMsg)) {
                        StringUtils.showToast(context, "连接服务器失败，应用程序将在3秒内退出");
                    } else {
                        StringUtils.showToast(context, errorMsg);
                    }
                    // The delay lets the toast be read before ActivityStack.finishAll closes every
                    // activity.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityStack.finishAll();
                        }
                    }, 3000);
                }
            }
        }
    };
    /**
     * Built during field initialization, so it posts to the looper of the thread that creates the
     * activity.
     */
    private Handler handler = new Handler() {
    };

    @Override
    protected void handleExtras(Bundle bundle) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_launch);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {
        //如果更新数据已获取，则执行之后的流程；否则，继续等待
        registerUpdateReceiver();
        // The receiver is registered before the service starts, so a quick result from the service
        // is not missed.
        startSplashTimer();
        startService(new Intent(this, UpdateService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unregistering and cancelling the timer stop callbacks that would otherwise arrive after the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterUpdateReceiver();
        timer.cancel();
    }

    /**
     * Does nothing unless both conditions hold. finish removes the launch screen, so Back from
     * login does not return here.
     */
    private void openLoginIfReady() {
        if (canOpenLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private boolean canOpenLogin() {
        return isSplashFinished && isUpdateReady;
    }

    private void startSplashTimer() {
        // Fires once after splashDelay on the Timer's own thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer's background thread hands over to the main thread, where the receiver
                // also runs, so the two flags are only read and written there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isSplashFinished = true;
                        openLoginIfReady();
                    }
                });
            }
        }, splashDelay);
    }

    /**
     * Lets other code, such as the update service, report the update result. The action and extra
     * keys must match what updateReceiver reads.
     */
    public static void sendUpdateBroadcast(Context context, boolean isUpdateReady, String error){
        Intent mIntent=new Intent("LaunchActivity.action.update");
        // Limiting the broadcast to this app's package means only receivers inside the app get it.
        mIntent.setPackage(context.getPackageName());
        mIntent.putExtra("LaunchActivity.extra.update",isUpdateReady);
        mIntent.putExtra("LaunchActivity.error",error);
        context.sendBroadcast(mIntent);
    }

    /**
     * 注册广播
     */
    private void registerUpdateReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("LaunchActivity.action.update");
        //注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 on, registering a receiver requires an export flag; NOT_EXPORTED blocks
            // broadcasts from other apps.
            registerReceiver(updateReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, myIntentFilter);
        }
    }

    /**
     * 解除注册的广播
     */
    private void unregisterUpdateReceiver() {
        // Pairs with registerUpdateReceiver; it is called once, from onDestroy.
        unregisterReceiver(updateReceiver);
    }
}
