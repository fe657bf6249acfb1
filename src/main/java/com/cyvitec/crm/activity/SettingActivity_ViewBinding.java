/*
 * Binds a SettingActivity's two layout rows. The constructor finds each required view, casts it
 * into the target's public field, and sets a debouncing click listener that forwards to
 * onViewClicked. The target and views are kept so unbind can later null the fields and remove both
 * listeners, which works only once.
 */
package com.cyvitec.crm.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvitec.crm.R;

public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
  protected T target;

  /**
   * Held so unbind can detach the listener after the target field is cleared.
   */
  private View viewLogout;

  private View viewPwd;

  public SettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string only labels the error raised if the row is missing from the layout.
    view = Utils.findRequiredView(source, R.id.activity_setting_rl_logout, "field 'rl_logout' and method 'onViewClicked'");
    target.rl_logout = Utils.castView(view, R.id.activity_setting_rl_logout, "field 'rl_logout'", RelativeLayout.class);
    viewLogout = view;
    // The debouncing listener ignores rapid repeat clicks before calling through to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_setting_rl_pwd, "field 'rl_pwd' and method 'onViewClicked'");
    target.rl_pwd = Utils.castView(view, R.id.activity_setting_rl_pwd, "field 'rl_pwd'", RelativeLayout.class);
    viewPwd = view;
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
    // The target is nulled at the end of unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rl_logout = null;
    target.rl_pwd = null;

    viewLogout.setOnClickListener(null);
    viewLogout = null;
    viewPwd.setOnClickListener(null);
    viewPwd = null;

    this.target = null;
  }
}
