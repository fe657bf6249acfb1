/*
 * Fills the activity's progressBar and webView fields from the layout by resource id, failing if
 * either view is missing or has the wrong type, and clears both fields on unbind, which throws if
 * called twice.
 */
package com.cyvitec.crm.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvitec.crm.R;

public class HtmlActivity_ViewBinding<T extends HtmlActivity> implements Unbinder {
  protected T target;

  public HtmlActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.activity_html_pb_progressBar, "field 'progressBar'", ProgressBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.activity_html_wv_webView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressBar = null;
    target.webView = null;

    // Clearing the target marks the binding as spent, so a repeat unbind throws.
    this.target = null;
  }
}
