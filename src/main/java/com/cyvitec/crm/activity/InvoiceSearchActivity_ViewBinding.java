/*
 * Connects InvoiceSearchActivity to its layout: it looks up the five filter labels and assigns
 * them to the activity's fields. It also routes clicks from the five filter rows and the confirm
 * button to onViewClicked. The clickable views are held in fields so unbind can detach their
 * listeners and drop every reference.
 */
package com.cyvitec.crm.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvitec.crm.R;

public class InvoiceSearchActivity_ViewBinding<T extends InvoiceSearchActivity> implements Unbinder {
    /**
     * The bound activity; unbind sets it to null, which marks the binding as cleared.
     */
    protected T target;
    /**
     * Kept only so unbind can remove the listener set on each view.
     */
    private View dateRow;
    private View deliveryTimeRow;
    private View warehouseRow;
    private View lineRow;
    private View batchRow;
    private View confirmButton;

    public InvoiceSearchActivity_ViewBinding(final T target, View source) {
        this.target = target;
        // findRequiredViewAsType fails if the id is missing or the view is not a TextView; the
        // quoted text names the field in that error.
        target.tv_date = Utils.findRequiredViewAsType(source, R.id.activity_invoice_search_tv_date, "field 'tv_date'", TextView.class);
        target.tv_deliveryTime = Utils.findRequiredViewAsType(source, R.id.activity_invoice_search_tv_deliveryTime, "field 'tv_deliveryTime'", TextView.class);
        target.tv_warehouse = Utils.findRequiredViewAsType(source, R.id.activity_invoice_search_tv_warehouse, "field 'tv_warehouse'", TextView.class);
        target.tv_line = Utils.findRequiredViewAsType(source, R.id.activity_invoice_search_tv_line, "field 'tv_line'", TextView.class);
        target.tv_batch = Utils.findRequiredViewAsType(source, R.id.activity_invoice_search_tv_batch, "field 'tv_batch'", TextView.class);
        View view;
        // The single view variable is reused for each clickable view; each one is also saved to
        // its own field for unbind.
        view = Utils.findRequiredView(source, R.id.activity_invoice_search_rl_date, "method 'onViewClicked'");
        dateRow = view;
        // DebouncingOnClickListener drops clicks that come in right after one that was just
        // handled, so a double tap cannot, for example, open two dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_invoice_search_rl_deliveryTime, "method 'onViewClicked'");
        deliveryTimeRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_invoice_search_rl_warehouse, "method 'onViewClicked'");
        warehouseRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_invoice_search_rl_line, "method 'onViewClicked'");
        lineRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_invoice_search_rl_batch, "method 'onViewClicked'");
        batchRow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_invoice_search_bt_confirm, "method 'onViewClicked'");
        confirmButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * Must be called at most once: a second call finds target null and throws.
     */
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.tv_date = null;
        target.tv_deliveryTime = null;
        target.tv_warehouse = null;
        target.tv_line = null;
        target.tv_batch = null;
        // Removing the listeners means later clicks cannot reach an activity whose fields were
        // cleared.
        dateRow.setOnClickListener(null);
        dateRow = null;
        deliveryTimeRow.setOnClickListener(null);
        deliveryTimeRow = null;
        warehouseRow.setOnClickListener(null);
        warehouseRow = null;
        lineRow.setOnClickListener(null);
        lineRow = null;
        batchRow.setOnClickListener(null);
        batchRow = null;
        confirmButton.setOnClickListener(null);
        confirmButton = null;
        this.target = null;
    }
}
