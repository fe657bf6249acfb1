/*
 * Shows a web page whose address comes in the "url" extra, with a progress bar that follows
 * loading. The address is read in handleExtras and used in loadData, so handleExtras must run
 * first. The WebView clients are attached before loading starts.
 */
package com.cyvitec.crm.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.cyvitec.crm.R;
import com.cyvitec.crm.base.BaseActivity;

/**
 * 显示extra "url"指定的网页
 */
public class HtmlActivity extends BaseActivity {
    @BindView(R.id.activity_html_pb_progressBar)
    ProgressBar progressBar;
    @BindView(R.id.activity_html_wv_webView)
    WebView webView;

    private String url;

    @Override
    protected void handleExtras(Bundle extras) {
        url = extras.getString("url");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_html);
    }

    @Override
    protected void initView() {
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void bindListeners() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible while progress is below 100 and is hidden at 100; for
                // example, 40 shows it at 40%.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void loadData() {
        webView.loadUrl(url);
    }
}
