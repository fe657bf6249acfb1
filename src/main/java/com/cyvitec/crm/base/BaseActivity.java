/*
 * Gives every screen a fixed startup order and shared helpers. onCreate reads the launch intent's
 * extras, runs initData, binds views with ButterKnife, wires the optional title bar, then calls
 * initView, bindListeners and loadData in that order, so subclasses can use bound views from
 * initView onward. Lifecycle hooks report the activity to ActivityTracker, push it onto
 * ActivityStack on resume, and remove it on finish or destroy. Subclasses share one lazily created
 * waiting dialog, a keyboard helper and a request sender that checks the network first.
 */
package com.cyvitec.crm.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import app.net.http.HttpCallback;
import app.net.http.HttpRequest;
import app.net.http.HttpTask;
import app.stack.ActivityStack;

import butterknife.ButterKnife;

import com.lonn.core.utils.AppUtils;
import com.lonn.core.utils.StringUtils;
import com.lonn.core.view.TitleView;
import com.cyvitec.crm.R;
import com.cyvitec.crm.utils.ActivityTracker;
import ui.dialog.WaitingDialog;

public abstract class BaseActivity extends AppCompatActivity implements TitleView.OnTitleClickListener{
    public TitleView titleView;
    private WaitingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        //get extra data from bundle
        if (getIntent() != null && getIntent().getExtras() != null) {
            // handleExtras is called only when the intent carries an extras bundle, so it never
            // receives null but may not run at all.
            handleExtras(getIntent().getExtras());
        }
        // initData runs before ButterKnife.bind, so bound view fields are still null inside it;
        // the bundle is null on a first creation.
        initData(bundle);

        ButterKnife.bind(this);
        //init titleView
        initTitleView();
        initView();
        bindListeners();
        loadData();
        logEvent("onCreate()");
    }

    @Override
    protected void onStart() {
        logEvent("onStart()");
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
        logEvent("onResume()");
        // On every resume the activity is marked current and pushed again; removal from
        // ActivityStack goes through removeFromStack.
        ActivityStack.setCurrentActivity(this);
        ActivityStack.pushActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.onPause(this);
        logEvent("onPause()");
    }

    @Override
    protected void onStop() {
        logEvent("onStop()");
        super.onStop();
    }

    @Override
    protected void onRestart() {
        logEvent("onRestart()");
        super.onRestart();
    }

    @Override
    public void finish() {
        logEvent("finish()");
        // removeFromStack runs here and again in onDestroy, so an activity destroyed without
        // finish() is still removed from the stack.
        removeFromStack();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        logEvent("onDestroy()");
        // Dismissed before destruction so the dialog is not left showing after its activity is
        // gone.
        dismissLoading();
        removeFromStack();
        super.onDestroy();
    }

    protected void launchActivity(Class<?> cls, boolean finishSelf){
        launchIntent(new Intent(this, cls),finishSelf);
    }
    protected void launchIntent(Intent intent, boolean finishSelf){
        // The new screen is started before this one finishes and leaves the stack.
        startActivity(intent);
        if(finishSelf){
            finish();
        }
    }
    protected abstract void handleExtras(Bundle pExtras);
    protected abstract void initData(Bundle pSavedInstanceState);
    protected abstract void initView();
    protected abstract void bindListeners();
    protected abstract void loadData();

    /**
     * The body is empty, so the lifecycle logEvent calls have no effect unless a subclass
     * overrides this.
     */
    protected void logEvent(String msg){

    }

    private void initTitleView() {
        // titleView stays null when the layout has no view with this id, and click callbacks are
        // then never registered.
        titleView = (TitleView) findViewById(R.id.titleView);
        if (null != titleView) {
            titleView.setOnTitleClickListener(this);
        }
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void onRightSecondClick() {
    }

    @Override
    public void onTitleClick() {
    }

    /**
     * 返回键直接关闭当前页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls finish() and returns true, which consumes the event so the default back
        // handling never runs; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void removeFromStack() {
        ActivityStack.removeActivity(this);
    }


    public void showLoading() {
        // One dialog per activity is created on first use and reused by later calls.
        if(loadingDialog == null){
            loadingDialog = new WaitingDialog(this);
        }
        loadingDialog.show();
    }

    public void showLoadingWithMessage(String msg) {
        if(loadingDialog == null){
            loadingDialog = new WaitingDialog(this);
        }
        loadingDialog.show();
        loadingDialog.setMessage(msg);
    }

    public void dismissLoading() {
        // Does nothing when no loading dialog was ever shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  //得到InputMethodManager的实例
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void sendRequest(HttpRequest pHttpRequest, HttpCallback pHttpCallback) {
        // Same as the three-argument form with pIsWait set to false.
        sendRequest(pHttpRequest,pHttpCallback,false);
    }
    public void sendRequest(HttpRequest pHttpRequest, HttpCallback pHttpCallback, boolean pIsWait){
        // Offline, the request is never sent: a toast appears and only onFinish is invoked, never
        // onSuccess or onError, so cleanup placed in onFinish still runs.
        if (AppUtils.isNetworkAvailable(this)) {
            new HttpTask(this).execute(pHttpRequest, pHttpCallback,pIsWait);
        } else {
            StringUtils.showToast(this, R.string.common_network_break);
            if (pHttpCallback != null) {
                pHttpCallback.onFinish();
            }
        }
    }

}
