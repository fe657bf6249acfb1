/*
 * Shows the logged-in user's menu entries in a grid and opens a screen chosen by the tapped
 * entry's code. The settings icon opens SettingActivity. The back key needs two presses within two
 * seconds to close this screen, with a Timer clearing the first press.
 */
package com.cyvitec.crm.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import ui.adapter.MenuAdapter;

import com.lonn.core.utils.ContextUtils;
import com.lonn.core.utils.StringUtils;
import com.cyvitec.crm.App;
import com.cyvitec.crm.R;
import com.cyvitec.crm.base.BaseActivity;
import com.cyvitec.crm.bean.Menu;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView ivSetting;

    private GridView menuGrid;

    // 连续按两次返回键就推出
    private boolean backPressedOnce = false;

    @Override
    protected void handleExtras(Bundle extras) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initView() {
        ivSetting = (ImageView) findViewById(R.id.activity_main_iv_setting);
        menuGrid = (GridView) findViewById(R.id.activity_main_gv_menu);
    }

    @Override
    protected void bindListeners() {
        ivSetting.setOnClickListener(this);
        menuGrid.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
        // Relies on the user manager holding a user, as LoginActivity sets one before it launches
        // this screen.
        MenuAdapter adapter = new MenuAdapter(this, App.getInstance().getUserManager().getUser().getMenuList());
        menuGrid.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_main_iv_setting:
                launchActivity(SettingActivity.class, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only four menu codes lead anywhere; an entry with any other code, or a null item, does
        // nothing when tapped.
        Menu menu = (Menu) parent.getAdapter().getItem(position);
        if (menu != null) {
            if ("noRation".equals(menu.getMenuCode())) {
                launchActivity(ClientActivity.class, false);
            } else if ("customerAccount".equals(menu.getMenuCode())) {
                launchActivity(StoreListActivity.class, false);
            } else if ("workshopDelivery".equals(menu.getMenuCode())) {
                launchActivity(InvoiceActivity.class, false);
            } else if ("distributionOrder".equals(menu.getMenuCode())) {
                launchActivity(DistributionListActivity.class, false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressedOnce) {
                finish();
            } else {
                // Example: a press at time 0 arms the flag, and a press at 1.5 s finishes. A press
                // at 2.5 s finds the flag cleared and shows the toast again.
                backPressedOnce = true;
                String versionName = ContextUtils.getVersionName(this);
                StringUtils.showToast(getApplicationContext(), "再按一次退出" + versionName);
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                        // The timer cancels itself after its single run, which ends its background
                        // thread.
                        timer.cancel();
                    }
                }, 2000);
            }
        }
        // Returns false for every key, including back, after doing the above.
        return false;
    }
}
