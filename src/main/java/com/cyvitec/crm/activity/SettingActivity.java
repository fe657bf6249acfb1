/*
 * A settings screen with two rows bound through ButterKnife. The password row opens PWDActivity,
 * and the logout row asks for confirmation before a logout request is sent. Only a successful
 * response starts LoginActivity and calls ActivityStack.finishUntil with it. It then clears the
 * app's user, so on error the user stays logged in and sees a toast.
 */
package com.cyvitec.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import ui.dialog.TitleMessageDialog;

import app.stack.ActivityStack;

import app.net.http.HttpCallback;
import app.net.http.HttpRequest;
import app.net.http.HttpRequests;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lonn.core.utils.ResultCallback;
import com.lonn.core.utils.StringUtils;
import com.cyvitec.crm.App;
import com.cyvitec.crm.R;
import com.cyvitec.crm.base.BaseActivity;

public class SettingActivity extends BaseActivity {

    /**
     * Public because the generated binding class assigns these fields directly.
     */
    @BindView(R.id.activity_setting_rl_logout)
    public RelativeLayout rl_logout;
    @BindView(R.id.activity_setting_rl_pwd)
    public RelativeLayout rl_pwd;

    @Override
    protected void handleExtras(Bundle extras) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initView() {
        titleView.setTitleTextColor(getResources().getColor(R.color.title_text_color));
        titleView.setTitle("设置");
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {

    }

    /**
     * Called by the debouncing listeners installed in SettingActivity_ViewBinding; any other view
     * id is ignored.
     */
    @OnClick({R.id.activity_setting_rl_pwd, R.id.activity_setting_rl_logout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.activity_setting_rl_pwd:
                launchActivity(PWDActivity.class, false);
                break;
            case R.id.activity_setting_rl_logout:
                showLogoutDialog();
                break;
        }
    }

    private void showLogoutDialog() {
        TitleMessageDialog dialog = new TitleMessageDialog(this, TitleMessageDialog.TITLE_AND_MESSAGE,
                new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean pCallbackValue) {
                        // Logout starts only when the dialog reports true.
                        if (pCallbackValue) {
                            logout();
                        }
                    }
                });

        dialog.show();
        dialog.setTitleAndMessage("确定要退出登录吗？", null);
    }

    private void logout() {
        showLoading();
        sendRequest(buildLogoutRequest(), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, LoginActivity.class);
                startActivity(intent);
                ActivityStack.finishUntil(LoginActivity.class);
                // The user is cleared last, after LoginActivity has been started and the stack
                // call has run.
                App.getInstance().clearUser();
            }

            @Override
            public void onError(VolleyError error) {
                StringUtils.showToast(SettingActivity.this, error.getMessage());
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }
        }, true);
    }

    private HttpRequest buildLogoutRequest() {
        // Logout is a GET with no parameters.
        return HttpRequests.createCommitRequest("http://backend.example/v1/m/pda/user/logout", Request.Method.GET);
    }
}
