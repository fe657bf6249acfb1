/*
 * Fills a client row with store name, code, end time and the not-ordered remark. The call area's
 * background depends on whether the client has a contact phone, and the area is registered for
 * click handling so the host can react to taps on it.
 */
package ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import itemadapter.BaseItemAdapter;
import itemadapter.ItemViewHolder;

import com.cyvitec.crm.R;
import com.cyvitec.crm.bean.Client;

import java.util.List;

public class ClientAdapter extends BaseItemAdapter<Client, ItemViewHolder>{

    private Activity activity;

    public ClientAdapter(Activity context, List<Client> data) {
        super(R.layout.adapter_client, data);
        this.activity = context;
    }

    @Override
    protected void convert(ItemViewHolder helper, Client item) {
        helper.setText(R.id.adapter_client_tv_name, item.getStoreName());
        helper.setText(R.id.adapter_client_tv_code, item.getStoreCode());
        helper.setText(R.id.adapter_client_tv_time, item.getEndTime());
        helper.setText(R.id.adapter_client_tv_remark, item.getNotOrderRemark());

        RelativeLayout rl_call = (RelativeLayout) helper.getView(R.id.adapter_client_rl_call);
        // An empty or null phone number shows the disabled call image; any other value shows the
        // active one.
        if (TextUtils.isEmpty(item.getLinkmanTel())) {
            rl_call.setBackgroundResource(R.drawable.bt_call_him_disable);
        } else {
            rl_call.setBackgroundResource(R.drawable.bt_call_him);
        }

        // Runs on every bind, so the call area is registered on recycled rows too.
        helper.addOnClickListener(R.id.adapter_client_rl_call);
    }
}
