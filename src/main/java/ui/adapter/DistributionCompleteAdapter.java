/*
 * Binds a finished distribution row, showing the store name and the order code, with no click
 * targets.
 */
package ui.adapter;

import android.app.Activity;

import itemadapter.BaseItemAdapter;
import itemadapter.ItemViewHolder;

import com.cyvitec.crm.R;
import com.cyvitec.crm.bean.Distribution;

import java.util.List;

public class DistributionCompleteAdapter extends BaseItemAdapter<Distribution, ItemViewHolder> {

    private Activity activity;

    public DistributionCompleteAdapter(Activity context, List<Distribution> data) {
        super(R.layout.adapter_distribution_complete, data);
        this.activity = context;
    }

    @Override
    protected void convert(ItemViewHolder helper, Distribution item) {
        helper.setText(R.id.adapter_distribution_complete_tv_name, item.getStoreName());
        helper.setText(R.id.adapter_distribution_complete_tv_code, item.getOrderCode());
    }
}
