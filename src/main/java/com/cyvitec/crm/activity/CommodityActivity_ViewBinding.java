/*
 * Binds CommodityActivity's refresh layout, list and complete button from the given root view, and
 * routes the button's clicks to onViewClicked. unbind undoes all of it.
 */
package com.cyvitec.crm.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvitec.crm.R;

public class CommodityActivity_ViewBinding<T extends CommodityActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener after the target's field has been cleared.
   */
  private View completeView;

  public CommodityActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.activity_commodity_mSwipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_commodity_mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    View view;
    // Found as a plain View first, so the same instance can receive both the field cast and the
    // click listener.
    view = Utils.findRequiredView(source, R.id.activity_commodity_bt_complete, "field 'bt_complete' and method 'onViewClicked'");
    target.bt_complete = Utils.castView(view, R.id.activity_commodity_bt_complete, "field 'bt_complete'", Button.class);
    completeView = view;
    // The debouncing listener drops rapid repeat taps before forwarding to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.bt_complete = null;

    completeView.setOnClickListener(null);
    completeView = null;

    this.target = null;
  }
}
