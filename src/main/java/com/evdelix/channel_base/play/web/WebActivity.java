/*
 * Opens a full-screen WebView on the URL that enter passes in, with JavaScript on.
 */
package com.evdelix.channel_base.play.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web payment page that the pay strategy names.
 */
public class WebActivity extends Activity {

    /**
     * The Intent extra key that enter writes and onCreate reads, so both must use it.
     */
    private static final String EXTRA_URL = "url";

    public static void enter(Activity activity, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // Started from the caller's Activity, so the Intent needs no new-task flag.
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks and redirects inside this view instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
