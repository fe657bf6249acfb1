/*
 * Lets the user set a store account's password. Type 0 opens the account; type 1, or any other
 * value, resets the password. The type and the Store both come from the launch extras. The confirm
 * button checks the typed password, then posts the store code and password to the matching
 * endpoint. On success the screen closes, and after opening an account it also broadcasts the
 * updated Store. The type read in handleExtras drives the title, the button background, the
 * request and the result handling, so all of them must agree on 0 versus anything else.
 */
package com.cyvitec.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lonn.core.utils.RegexUtils;
import com.lonn.core.utils.StringUtils;
import com.lonn.core.view.TitleView;
import com.cyvitec.crm.R;
import com.cyvitec.crm.base.BaseActivity;
import com.cyvitec.crm.bean.Store;

import app.net.http.HttpCallback;
import app.net.http.HttpRequest;
import app.net.http.HttpRequests;

/**
 * 1. 开通账户
 * <p>
 * 2. 重置密码
 */
public class AccountManageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Any value other than 0 takes the reset path in the switches below, so an unknown type from
     * the extras behaves like 1.
     */
    private int actionType = 1;//1为重置密码

    private TextView storeCodeText;
    private EditText passwordEdit;
    private Button confirmButton;

    /**
     * Store being edited. Its store code fills the label and both requests, and the same object is
     * sent in the open-account broadcast.
     */
    private Store store;
    /**
     * Trimmed password captured by validateInput and passed to the request builders, so validation
     * must run before a request is built.
     */
    private String password;

    /**
     * Title bar handler. Only the left button does anything: it closes the screen without sending
     * a request.
     */
    TitleView.OnTitleClickListener titleListener = new TitleView.OnTitleClickListener() {
        @Override
        public void onLeftClick() {
            finish();
        }

        @Override
        public void onTitleClick() {

        }

        @Override
        public void onRightClick() {

        }

        @Override
        public void onRightSecondClick() {

        }
    };

    @Override
    protected void handleExtras(Bundle bundle) {
        // A missing "type" falls back to 1, the reset flow.
        actionType = bundle.getInt("type", 1);
        store = (Store) bundle.getSerializable("Bean_Store");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_manage);
    }

    @Override
    protected void initView() {
        titleView.setTitleTextColor(getResources().getColor(R.color.title_text_color));

        storeCodeText = (TextView) findViewById(R.id.activity_account_manage_tv_storeCode);
        passwordEdit = (EditText) findViewById(R.id.activity_account_manage_et_pwd);
        confirmButton = (Button) findViewById(R.id.activity_account_manage_bt_confirm);
    }

    @Override
    protected void bindListeners() {
        titleView.setOnTitleClickListener(titleListener);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        switch (actionType) {
            case 0:
                titleView.setTitle("开通账户");
                confirmButton.setBackgroundResource(R.drawable.bt_confirm_open);
                break;
            case 1:
            default:
                titleView.setTitle("重置密码");
                confirmButton.setBackgroundResource(R.drawable.bt_confirm_pwd);
                break;
        }

        // The Store may be absent from the extras, in which case the label keeps its layout text.
        if (store != null) {
            storeCodeText.setText(store.getStoreCode());
        }


        // Moves the cursor to the length of the trimmed text, e.g. position 0 when the field
        // starts empty.
        passwordEdit.setSelection(passwordEdit.getText().toString().trim().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_account_manage_bt_confirm:
                confirm();
                break;
        }
    }

    private void confirm() {
        // Requests are sent only after the password passes validation, which also stores it in the
        // password field.
        if (validateInput()) {
            switch (actionType) {
                case 0:
                    openAccount();
                    break;
                case 1:
                default:
                    changePassword();
                    break;
            }
        }
    }

    private void openAccount() {
        showLoading();
        sendRequest(createOpenAccountRequest(store.getStoreCode(), password), new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                StringUtils.showSuccessToast(AccountManageActivity.this, "开通账户完成");
                // Marks the local Store as opened before it is broadcast, so receivers get the new
                // status.
                store.setOpenStatus(0);//开通
                finishWithResult(store, actionType);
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

    private void changePassword() {
        showLoading();
        sendRequest(createChangePasswordRequest(store.getStoreCode(), password), new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                StringUtils.showSuccessToast(AccountManageActivity.this, "重置密码完成");
                finishWithResult(store, actionType);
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

    private HttpRequest createOpenAccountRequest(String storeCode, String password) {
        HttpRequest request = HttpRequests.createCommitRequest("http://api.shop.example/v1/m/pda/storeAccount/openAccount", Request.Method.POST);
        request.addParam("storeCode", storeCode);
        request.addParam("password", password);
        return request;
    }

    private HttpRequest createChangePasswordRequest(String storeCode, String password) {
        HttpRequest request = HttpRequests.createCommitRequest("http://api.shop.example/v1/m/pda/storeAccount/editPassword", Request.Method.POST);
        request.addParam("storeCode", storeCode);
        request.addParam("password", password);
        return request;
    }


    private boolean validateInput() {
        boolean valid = false;

        // Surrounding spaces are dropped before checking and sending, so " abc12 " is sent as
        // "abc12".
        password = passwordEdit.getText().toString().trim();

        // Empty input gets its own prompt. Every other failure shares the length-and-characters
        // message.
        if (TextUtils.isEmpty(password)) {
            StringUtils.showToast(this, "请输入密码");
        } else if (!isPasswordValid(password)) {
            StringUtils.showToast(this, "密码长度为5-12位，不支持特殊字符");
        } else {
            valid = true;
        }

        return valid;
    }

    private boolean isPasswordValid(String str) {
        // The whole string must be 5 to 12 ASCII letters or digits. "abc12" passes, "abc1" is too
        // short, and "abc12!" fails on the symbol.
        String pattern = "^[0-9A-Za-z]{5,12}$";
        return RegexUtils.matches(pattern, str);
    }

    private void finishWithResult(Store store, int actionType) {
        // Only the open-account flow broadcasts the Store; a reset just closes the screen.
        if (store != null) {
            if (actionType == 0) {
                Intent intent = new Intent("Action_Create_Acccount");
                intent.putExtra("Bean_Store", store);
                sendBroadcast(intent);
            }
        }

        finish();
    }
}
