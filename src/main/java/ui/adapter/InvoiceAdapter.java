/*
 * Binds an invoice line: commodity name, quantity, commodity code and workshop name. The code and
 * workshop name are concatenated onto an empty string, so they reach setText as text whatever
 * their type.
 */
package ui.adapter;

import android.app.Activity;

import itemadapter.BaseItemAdapter;
import itemadapter.ItemViewHolder;

import com.cyvitec.crm.R;
import com.cyvitec.crm.bean.InvoiceItem;

import java.util.List;

public class InvoiceAdapter extends BaseItemAdapter<InvoiceItem, ItemViewHolder> {

    private Activity activity;

    public InvoiceAdapter(Activity context, List<InvoiceItem> data) {
        super(R.layout.adapter_invoice, data);
        this.activity = context;
    }

    @Override
    protected void convert(ItemViewHolder helper, InvoiceItem item) {
        helper.setText(R.id.adapter_invoice_tv_name, item.getCommodityName());
        helper.setText(R.id.adapter_invoice_tv_quantity, item.getQuantity());
        helper.setText(R.id.adapter_invoice_tv_code, "" + item.getCommodityCode());
        helper.setText(R.id.adapter_invoice_tv_workshop, "" + item.getWorkshopName());
    }
}
