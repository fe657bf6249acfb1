/*
 * Assigns the seven views that InvoiceActivity uses to its fields by resource id: the
 * swipe-refresh container, the list and five header labels. unbind nulls them all again. Each
 * lookup fails with the quoted field name if its id is absent from the layout or the view has
 * another type. Only views are bound here; the activity attaches its own refresh and paging
 * listeners in bindListeners.
 */
package com.cyvitec.crm.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvitec.crm.R;

public class InvoiceActivity_ViewBinding<T extends InvoiceActivity> implements Unbinder {
  protected T target;

  public InvoiceActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.activity_invoice_mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_invoice_mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.activity_invoice_tv_date, "field 'tv_date'", TextView.class);
    target.tv_line = Utils.findRequiredViewAsType(source, R.id.activity_invoice_tv_line, "field 'tv_line'", TextView.class);
    target.tv_updateTime = Utils.findRequiredViewAsType(source, R.id.activity_invoice_tv_updateTime, "field 'tv_updateTime'", TextView.class);
    target.tv_warehouse = Utils.findRequiredViewAsType(source, R.id.activity_invoice_tv_warehouse, "field 'tv_warehouse'", TextView.class);
    target.tv_batch = Utils.findRequiredViewAsType(source, R.id.activity_invoice_tv_batch, "field 'tv_batch'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind may run only once, because the cleared target makes a second call throw instead of
    // silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.tv_date = null;
    target.tv_line = null;
    target.tv_updateTime = null;
    target.tv_warehouse = null;
    target.tv_batch = null;

    this.target = null;
  }
}
