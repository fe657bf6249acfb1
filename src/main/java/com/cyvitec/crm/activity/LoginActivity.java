/*
 * Shows a login form and fills it in from a remembered user. On a button press it checks the
 * input, then asks LoginTask to proceed, and posts the credentials only if that callback reports
 * true. On success the parsed User gets the typed password and a remember flag. It is then stored
 * in the app's user manager and in AccountStore, and MainActivity is opened. The account and
 * password fields carry the typed values from validateInput to the request builder and to both
 * response handlers.
 */
package com.cyvitec.crm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.remote.api.LoginTask;

import app.storage.AccountStore;

import app.net.http.HttpCallback;
import app.net.http.HttpRequest;
import app.net.http.HttpRequests;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lonn.core.utils.DateUtil;
import com.lonn.core.utils.ResultCallback;
import com.lonn.core.utils.StringUtils;
import com.cyvitec.crm.App;
import com.cyvitec.crm.R;
import com.cyvitec.crm.base.BaseActivity;
import com.cyvitec.crm.bean.User;
import com.cyvitec.crm.utils.ActivityTracker;
import com.cyvitec.crm.utils.ObjectMapperHelper;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views are looked up in initView, which needs the layout that initData sets, so initData has
     * to run first.
     */
    private EditText etAccount;
    private EditText etPwd;
    private Button btLogin;

    /**
     * Filled only by validateInput, so they hold the last values that were checked when
     * requestLogin reads them.
     */
    private String account;
    private String password;

    @Override
    protected void handleExtras(Bundle extras) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        etAccount = (EditText) findViewById(R.id.activity_login_et_account);
        etPwd = (EditText) findViewById(R.id.activity_login_et_pwd);
        btLogin = (Button) findViewById(R.id.activity_login_bt_login);
    }

    @Override
    protected void bindListeners() {
        btLogin.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        restoreRememberedAccount();
        // The callback ignores its value, so nothing on this screen depends on the outcome of this
        // call.
        LoginTask.login(this, false, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean pCallbackValue) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_login_bt_login:
                if (validateInput()) {
                    // The true argument is passed on button presses, and the network login runs
                    // only when the callback reports true.
                    LoginTask.login(this, true, new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean pCallbackValue) {
                            if (pCallbackValue) {
                                requestLogin();
                            }
                        }
                    });

                }
                break;
            default:
                break;
        }
    }

    private void requestLogin() {
        showLoading();
        sendRequest(buildLoginRequest(), new HttpCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    // A parse failure is caught below and only printed, so the user stays on this
                    // screen with no message.
                    User user = ObjectMapperHelper.getMapper().readValue(result, User.class);
                    if (user != null) {
                        // The typed password is put on the parsed user so that
                        // restoreRememberedAccount can fill the form later and PWDActivity can
                        // check the old password against it.
                        user.setPwd(password);
                        user.setRememberPwd(true);
                        App.getInstance().getUserManager().setUser(user);

                        // The remember flag was set just above, so this takes the saveAccount
                        // branch.
                        if (user.isRememberPwd()) {
                            AccountStore.saveAccount(LoginActivity.this, user);
                        } else {
                            AccountStore.removeAccount(LoginActivity.this, user.getUserId());
                        }
                        navigateToMain(user);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Failed logins are both shown as a toast and recorded as a tracking event with
                // the typed account, the error message and the local time.
                StringUtils.showToast(getApplicationContext(), error.getMessage());
                HashMap<String, String> properties = new HashMap<>();
                properties.put("userId", account);
                properties.put("message", error.getMessage());
                properties.put("time", "" + DateUtil.format(System.currentTimeMillis(), DateUtil.DateStyle.YYYY_MM_DD_HH_MM_SS));
                ActivityTracker.trackEvent(LoginActivity.this, "TrackingLoginFailed", properties);
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }
        });
    }

    private HttpRequest buildLoginRequest() {
        // The request is a POST carrying the trimmed account as userName, the trimmed password and
        // a fixed systemId of 500.
        HttpRequest request = HttpRequests.createCommitRequest("http://backend.example/v1/m/pda/user/login", Request.Method.POST);
        request.addParam("userName", account);
        request.addParam("password", password);
        request.addParam("systemId", 500);
        return request;
    }

    /**
     * Both values are trimmed first, so "  alice " is sent as "alice" and an input of only spaces
     * counts as empty. The account is checked before the password, so at most one toast shows, and
     * true is returned only when both are non-empty.
     */
    private boolean validateInput() {
        boolean flag = false;
        account = etAccount.getEditableText().toString().trim();
        password = etPwd.getEditableText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            StringUtils.showToast(getApplicationContext(), "请输入账号");
        } else if (TextUtils.isEmpty(password)) {
            StringUtils.showToast(getApplicationContext(), "请输入密码");
        } else {
            flag = true;
        }
        return flag;
    }

    private void navigateToMain(User user) {
        if (user != null) {
            launchActivity(MainActivity.class, true);
        }
    }

    /**
     * 显示保存的账号
     */
    private void restoreRememberedAccount() {
        // Fills the form only when a user is held and its remember flag is set; in every other
        // case both fields are cleared.
        if (App.getInstance().hasUser() && App.getInstance().getUserManager().getUser().isRememberPwd()) {
            etAccount.setText(App.getInstance().getUserManager().getUser().getUserName());
            etPwd.setText(App.getInstance().getUserManager().getUser().getPwd());
        } else {
            etAccount.setText("");
            etPwd.setText("");
        }
    }

}
