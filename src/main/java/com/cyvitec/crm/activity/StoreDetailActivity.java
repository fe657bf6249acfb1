/*
 * Shows one Store, passed as a Serializable extra under "Bean_Store". It shows the store's name,
 * code, order time window, deliveryman and status, and colours the name by status. Only the
 * title's left control acts, and it closes the screen.
 */
package com.cyvitec.crm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.lonn.core.utils.AppUtils;
import com.lonn.core.view.TitleView;
import com.cyvitec.crm.R;
import com.cyvitec.crm.base.BaseActivity;
import com.cyvitec.crm.bean.Store;

public class StoreDetailActivity extends BaseActivity {

    private TextView tvStoreName;
    private TextView tvStoreCode;
    private TextView tvOrderTime;
    private TextView tvDeliveryMan;
    private TextView tvStoreStatus;

    private Store store;

    @Override
    protected void handleExtras(Bundle extras) {
        // The store may come back null, in which case loadData leaves every text view as the
        // layout defines it.
        store = (Store) extras.getSerializable("Bean_Store");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_store_detail);
    }

    @Override
    protected void initView() {
        titleView.setTitleTextColor(getResources().getColor(R.color.title_text_color));
        titleView.setTitle("客户账号管理");
        tvStoreName = (TextView) findViewById(R.id.activity_store_detail_tv_storeName);
        tvStoreCode = (TextView) findViewById(R.id.activity_store_detail_tv_storeCode);
        tvOrderTime = (TextView) findViewById(R.id.activity_store_detail_tv_orderTime);
        tvDeliveryMan = (TextView) findViewById(R.id.activity_store_detail_tv_deliveryMan);
        tvStoreStatus = (TextView) findViewById(R.id.activity_store_detail_tv_storeStatus);
    }

    @Override
    protected void bindListeners() {
        titleView.setOnTitleClickListener(titleListener);
    }

    @Override
    protected void loadData() {
        if (store != null) {
            tvStoreName.setText(store.getStoreName());
            tvStoreCode.setText(store.getStoreCode());
            // The window is shown only when both times are non-empty; begin "08:00" and end
            // "10:00" give "08:00 - 10:00", and a missing end gives a blank field.
            if (!TextUtils.isEmpty(store.getBeginTime()) && !TextUtils.isEmpty(store.getEndTime())) {
                tvOrderTime.setText(store.getBeginTime() + " - " + store.getEndTime());
            } else {
                tvOrderTime.setText("");
            }
            tvDeliveryMan.setText(store.getDeliverymanName());

            // Only 0 counts as enabled, with a green name. Any other value, such as 1 or -1, shows
            // the disabled text with a light gray name.
            if (store.getStoreStatus() == 0) {
                //started
                tvStoreStatus.setText("启用");
                tvStoreName.setTextColor(AppUtils.getColor(this, R.color.green));
            } else {
                //stoped
                tvStoreStatus.setText("停用");
                tvStoreName.setTextColor(AppUtils.getColor(this, R.color.gray_light));
            }
        }
    }

    /**
     * Built as a field initializer, so it already exists when bindListeners attaches it; the
     * right, title and second-right callbacks do nothing.
     */
    TitleView.OnTitleClickListener titleListener = new TitleView.OnTitleClickListener() {
        @Override
        public void onLeftClick() {
            finish();
        }

        @Override
        public void onRightClick() {

        }

        @Override
        public void onTitleClick() {

        }

        @Override
        public void onRightSecondClick() {

        }
    };
}
