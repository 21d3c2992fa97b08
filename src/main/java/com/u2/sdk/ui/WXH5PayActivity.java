package com.u2.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;

/**
 * Shows the H5 pay page in the "data" extra, sent with the "refer" extra as Referer. A link to a
 * pay app leaves the page for that app; back returns to the pay screen.
 */
public class WXH5PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both http and https links load in this view; any other scheme goes to the app
                // that handles it.
                if (url.startsWith("http")) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        setContentView(webView);
        // The Referer header goes with this first load only, not with later navigations.
        webView.loadUrl(getIntent().getStringExtra("data"), Collections.singletonMap("Referer", getIntent().getStringExtra("refer")));
    }

    @Override
    public void onBackPressed() {
        // Back always leaves the page, never the page's own history.
        setResult(RESULT_OK);
        finish();
    }
}
