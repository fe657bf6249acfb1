/*
 * Binds an in-progress distribution row with store name and order code. It also registers the
 * complete area for click handling, so the host can mark the order done.
 */
package ui.adapter;

import android.app.Activity;

import itemadapter.BaseItemAdapter;
import itemadapter.ItemViewHolder;

import com.cyvitec.crm.R;
import com.cyvitec.crm.bean.Distribution;

import java.util.List;

public class DistributionDoingAdapter extends BaseItemAdapter<Distribution, ItemViewHolder> {

    private Activity activity;

    public DistributionDoingAdapter(Activity context, List<Distribution> data) {
        super(R.layout.adapter_distribution_doing, data);
        this.activity = context;
    }

    @Override
    protected void convert(ItemViewHolder helper, Distribution item) {
        helper.setText(R.id.adapter_distribution_doing_tv_name, item.getStoreName());
        helper.setText(R.id.adapter_distribution_doing_tv_code, item.getOrderCode());

        helper.addOnClickListener(R.id.adapter_distribution_doing_rl_complete);
    }
}
