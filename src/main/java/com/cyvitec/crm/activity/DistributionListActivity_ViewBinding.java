/*
 * Connects a DistributionListActivity to its layout. The constructor looks up two TextViews and
 * two plain views by resource id and stores them in the activity's fields. It then attaches a
 * debounced click listener to two clickable rows, and both forward to the activity's single
 * onViewClicked handler. unbind reverses this by nulling the activity's fields and detaching both
 * listeners, and it may run only once.
 */
package com.cyvitec.crm.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvitec.crm.R;

public class DistributionListActivity_ViewBinding<T extends DistributionListActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener from the distribution row, because the
   * activity has no field for this view.
   */
  private View viewDistribution;

  private View viewComplete;

  public DistributionListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tv_distribution = Utils.findRequiredViewAsType(source, R.id.activity_distribution_list_tv_distribution, "field 'tv_distribution'", TextView.class);
    target.tv_complete = Utils.findRequiredViewAsType(source, R.id.activity_distribution_list_tv_complete, "field 'tv_complete'", TextView.class);
    target.v_distributionLine = Utils.findRequiredView(source, R.id.activity_distribution_list_v_distributionLine, "field 'v_distributionLine'");
    target.v_completeLine = Utils.findRequiredView(source, R.id.activity_distribution_list_v_completeLine, "field 'v_completeLine'");
    // The description names the handler rather than a field because this view is looked up only to
    // attach the listener; it appears in the exception if the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.activity_distribution_list_rl_distribution, "method 'onViewClicked'");
    viewDistribution = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both rows call the same onViewClicked, so the activity must tell them apart by the
        // clicked view's id.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_distribution_list_rl_complete, "method 'onViewClicked'");
    viewComplete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of dereferencing the already cleared listener views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_distribution = null;
    target.tv_complete = null;
    target.v_distributionLine = null;
    target.v_completeLine = null;

    viewDistribution.setOnClickListener(null);
    viewDistribution = null;
    viewComplete.setOnClickListener(null);
    viewComplete = null;

    this.target = null;
  }
}
