/*
 * A change-password form that checks the old password against the one held on the current user. It
 * checks the new password's format and confirmation, then posts the old and new values to the
 * server. On success the held user and AccountStore get the new password, and the screen finishes.
 * With type 1 it opens MainActivity before finishing.
 */
package com.cyvitec.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.storage.AccountStore;

import app.net.http.HttpCallback;
import app.net.http.HttpRequest;
import app.net.http.HttpRequests;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lonn.core.utils.RegexUtils;
import com.lonn.core.utils.StringUtils;
import com.cyvitec.crm.App;
import com.cyvitec.crm.R;
import com.cyvitec.crm.base.BaseActivity;
import com.cyvitec.crm.bean.User;

public class PWDActivity extends BaseActivity implements View.OnClickListener {

    // type=1 修改成功后启动首页
    private int type = 0;

    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etRePwd;
    private Button btConfirm;

    /**
     * Written by validateInput; changePassword reads the old and new values right after a passing
     * check.
     */
    private String oldPassword;
    private String newPassword;
    private String rePassword;

    @Override
    protected void handleExtras(Bundle extras) {
        // Reads from extras directly, so the launching intent is expected to supply a Bundle.
        type = extras.getInt("type", 0);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pwd);
    }

    @Override
    protected void initView() {
        titleView.setTitleTextColor(getResources().getColor(R.color.title_text_color));
        titleView.setTitle("修改密码");
        etOldPwd = (EditText) findViewById(R.id.activity_pwd_et_oldpwd);
        etNewPwd = (EditText) findViewById(R.id.activity_pwd_et_newpwd);
        etRePwd = (EditText) findViewById(R.id.activity_pwd_et_repwd);
        btConfirm = (Button) findViewById(R.id.activity_pwd_bt_confirm);
    }

    @Override
    protected void bindListeners() {
        btConfirm.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        if (type == 1) {
            titleView.setBackHidden(true);
        } else {
            titleView.setBackHidden(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_pwd_bt_confirm:
                validateAndChangePassword();
                break;
            default:
                break;
        }
    }

    private void validateAndChangePassword() {
        if (validateInput()) {
            changePassword(oldPassword, newPassword);
        }
    }

    private void changePassword(final String originalPassword,
                                final String newPassword) {
        showLoading();
        sendRequest(buildChangePwdRequest(originalPassword, newPassword), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Updating the held user keeps later old-password checks here and the login
                // prefill in step with the server.
                User user = App.getInstance().getUserManager().getUser();
                user.setPwd(newPassword);
                user.setRememberPwd(true);
                App.getInstance().getUserManager().setUser(user);
                // 持久化修改后的登录信息
                AccountStore.saveAccount(PWDActivity.this, user);
                StringUtils.showToast(PWDActivity.this, "密码修改成功");
                finishAndNavigate();
            }

            @Override
            public void onError(VolleyError error) {
                StringUtils.showToast(getApplicationContext(), error.getMessage());
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }
        });
    }

    /**
     * Only the old and new passwords are sent; the confirmation stays local.
     */
    private HttpRequest buildChangePwdRequest(String originalPassword,
                                              String newPassword) {
        HttpRequest request = HttpRequests.createCommitRequest("http://backend.example/v1/m/pda/user/updateUserPwd", Request.Method.POST);
        request.addParam("oldPwd", originalPassword);
        request.addParam("newPwd", newPassword);
        return request;
    }

    /**
     * Checks run in order and stop at the first failure with its own toast: old empty, old
     * different from the stored one, new empty, bad format, confirmation empty, mismatch. For
     * example, a correct old password with "abc12345" and then "abc12346" passes every check but
     * the last.
     */
    private boolean validateInput() {
        boolean flag = false;
        oldPassword = etOldPwd.getText().toString().trim();
        newPassword = etNewPwd.getText().toString().trim();
        rePassword = etRePwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
            StringUtils.showToast(this, "请输入原始密码");
        } else if (!oldPassword.equals(App.getInstance().getUserManager().getUser().getPwd())) {
            StringUtils.showToast(this, "原始密码输入错误");
        } else if (TextUtils.isEmpty(newPassword)) {
            StringUtils.showToast(this, "请输入新的密码");
        } else if (!isPasswordValid(newPassword)) {
            StringUtils.showToast(this, "新密码长度为8-12位，必须同时包含字母和数字，且不支持特殊字符");
        } else if (TextUtils.isEmpty(rePassword)) {
            StringUtils.showToast(this, "请再次输入新的密码");
        } else if (!newPassword.equals(rePassword)) {
            StringUtils.showToast(this, "两次输入的密码不一致");
        } else {
            flag = true;
        }
        return flag;
    }

    private void finishAndNavigate() {
        // With type 1, MainActivity is started before this screen finishes; otherwise finishing
        // alone returns to the previous screen.
        if (type == 1) {
            // 启动首页
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    private boolean isPasswordValid(String pPassword) {
        // The two lookaheads reject all-digit and all-letter strings, and the body allows 8 to 12
        // ASCII letters or digits. So "abc12345" passes, while "12345678", "abcdefgh", "ab12" and
        // "abc_1234" fail.
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,12}$";
        return RegexUtils.matches(regex, pPassword);
    }

}
