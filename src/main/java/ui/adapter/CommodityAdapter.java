package ui.adapter;

import android.app.Activity;

import itemadapter.BaseItemAdapter;
import itemadapter.ItemViewHolder;

import com.cyvitec.crm.R;
import com.cyvitec.crm.bean.Commodity;

import java.util.List;

/**
 * Binds a commodity row: name, spec and code, plus the ordered and actual quantities. Each
 * quantity is concatenated onto an empty string, which turns it into text before it reaches
 * setText.
 */
public class CommodityAdapter extends BaseItemAdapter<Commodity, ItemViewHolder> {

    private Activity activity;

    public CommodityAdapter(Activity context, List<Commodity> data) {
        super(R.layout.adapter_commodity, data);
        this.activity = context;
    }

    @Override
    protected void convert(ItemViewHolder helper, Commodity item) {
        helper.setText(R.id.adapter_commodity_tv_name, item.getCommodityName());
        helper.setText(R.id.adapter_commodity_tv_spec, item.getCommoditySpec());
        helper.setText(R.id.adapter_commodity_tv_code, item.getCommodityCode());
        helper.setText(R.id.adapter_commodity_tv_orderQuantity, "" + item.getOrderQuantity());
        helper.setText(R.id.adapter_commodity_tv_realQuantity, "" + item.getRealQuantity());
    }
}
