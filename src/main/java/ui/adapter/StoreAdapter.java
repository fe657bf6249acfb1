/*
 * Binds a store row: name, code, opening hours joined as begin-end, delivery person, and a status
 * label. Status 0 means enabled and shows a green badge; any other value shows the disabled label
 * in orange. The open status picks the action area's image, and that area is registered for click
 * handling.
 */
package ui.adapter;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import itemadapter.BaseItemAdapter;
import itemadapter.ItemViewHolder;

import com.cyvitec.crm.R;
import com.cyvitec.crm.bean.Store;

import java.util.List;

public class StoreAdapter extends BaseItemAdapter<Store, ItemViewHolder>{

    private Activity activity;

    public StoreAdapter(Activity context, List<Store> data) {
        super(R.layout.adapter_store, data);
        this.activity = context;
    }

    @Override
    protected void convert(ItemViewHolder helper, Store item) {
        helper.setText(R.id.adapter_store_tv_name, item.getStoreName());
        helper.setText(R.id.adapter_store_tv_status, item.getStoreStatus()==0 ? "启用" : "停用");
        helper.setText(R.id.adapter_store_tv_code, item.getStoreCode());
        // For example, begin time 08:00 and end time 22:00 show as 08:00-22:00.
        helper.setText(R.id.adapter_store_tv_time, item.getBeginTime() + "-" + item.getEndTime());
        helper.setText(R.id.adapter_store_tv_delivery, item.getDeliverymanName());

        RelativeLayout rl_call = (RelativeLayout) helper.getView(R.id.adapter_store_rl_call);
        // Open status 0 shows the reset-password image; any other value, such as 1, shows the
        // create-account image.
        if (item.getOpenStatus() == 0) {// 0:已经开通 其他:未开通
            rl_call.setBackgroundResource(R.drawable.bt_reset_pwd);
        } else {
            rl_call.setBackgroundResource(R.drawable.bt_create_account);
        }

        TextView tv_status = (TextView) helper.getView(R.id.adapter_store_tv_status);
        // Text and badge colour are set in both branches, so a recycled row never keeps the other
        // status's colours.
        if (item.getStoreStatus() == 0) { // 0:启用 其他:停用
            tv_status.setTextColor(activity.getResources().getColor(R.color.green));
            tv_status.setBackgroundResource(R.drawable.input_circle_green_light);
        } else {
            tv_status.setTextColor(activity.getResources().getColor(R.color.orange));
            tv_status.setBackgroundResource(R.drawable.input_circle_orange_light);
        }

        // Registers the action area, whose image depends on the open status, for the host's click
        // handling.
        helper.addOnClickListener(R.id.adapter_store_rl_call);
    }
}
