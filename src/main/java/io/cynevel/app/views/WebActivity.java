/*
 * Shows a web page in an in-app browser with a title header and loading, content and network-error
 * states. onCreate reads the URL, optional title, request headers and optional success and cancel
 * URLs from the intent, and LINK_ARGUMENT replaces the URL when present. The WebViewClient keeps
 * the state view and title in step with each load. When a finished page matches the success or
 * cancel URL, it closes the screen with RESULT_OK or RESULT_CANCELED, so a caller can run a flow
 * that ends on a known page.
 */
package io.cynevel.app.views;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.cynevel.app.AnalyticsConstants;
import io.cynevel.app.util.AppLog;
import io.cynevel.app.widgets.HeaderView;
import io.cynevel.app.widgets.StateView;
import io.cynevel.sdw.R;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseActivity {
    private WebView webView;
    private StateView stateView;

    private String successUrl = "";
    private String cancelUrl = "";

    /**
     * The result goes to the parent when this screen is embedded in one, otherwise to this
     * activity; either way the launching intent is returned as the data.
     */
    public void finishWithResult(boolean success) {
        int code = Activity.RESULT_OK;
        if (!success) {
            code = Activity.RESULT_CANCELED;
        }

        if (getParent() == null) {
            setResult(code, getIntent());
        } else {
            getParent().setResult(code, getIntent());
        }
        finish();
    }

    @Override
    public void finish() {
        // Every way out, result paths included, goes through here and gets the slide-out
        // animation.
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        // Back always reports a cancel.
        finishWithResult(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.web_activity);

        webView = (WebView)findViewById(R.id.webview);
        stateView = (StateView) findViewById(R.id.multistate);
        stateView.showLoading();
        stateView.setOnTapToRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.showLoading();
                webView.reload();
            }
        });

        Intent intent = getIntent();
        cancelUrl = intent.getStringExtra("io.cynevel.intent.web.cancel_url");
        successUrl = intent.getStringExtra("io.cynevel.intent.web.success_url");
        AppLog.info("WebActivity", "Setting success url: " + successUrl + ", cancel url: " + cancelUrl);

        String url = intent.getStringExtra("io.cynevel.intent.web.url");
        final String title = intent.getStringExtra("io.cynevel.intent.web.title");
        Bundle headerData = intent.getBundleExtra("io.cynevel.intent.web.headers");
        Map<String, String> headers = new HashMap<>();
        // Only non-empty string pairs are kept; a bundle value that is not a String reads as null
        // and is skipped.
        if (headerData != null) {
            for (String key : headerData.keySet()) {
                String value = headerData.getString(key);
                if (key == null || key.isEmpty() || value == null || value.isEmpty()) {
                    continue;
                }
                headers.put(key, value);
            }
        }

        // Extra overrides
        String linkUrl = intent.getStringExtra("LINK_ARGUMENT");
        if (linkUrl != null) {
            url = linkUrl;
        }

        final HeaderView headerView = (HeaderView)findViewById(R.id.header);
        headerView.setTitle(title, true);
        headerView.setLineColor(intent.getIntExtra("io.cynevel.intent.web.color",
                eventInfo.getPrimaryColor()));
        headerView.setBackgroundColor(eventInfo.getBackgroundColor());
        headerView.setImageVisible(false);

        // With no URL the screen closes at once as cancelled, before the WebView is set up.
        if (url == null || url.isEmpty()) {
            onBackPressed();
            return;
        }

        webView.clearCache(true);
        webView.clearHistory();
        // Scale 1 with overview mode and a wide viewport starts the page zoomed out to fit the
        // screen width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {

            // Per-load flag: it is reset when a page starts and set by an error, so
            // onPageFinished, which still runs after a failure, leaves the error view in place.
            private boolean pageErrored = false;

            public void onPageFinished(WebView view, String url) {
                AppLog.info("WebActivity", "Page load finished: " + url);

                // check if the provider loads our success url.
                if (successUrl != null && !successUrl.isEmpty() && url.equals(successUrl)) {
                    finishWithResult(true);
                }

                if (cancelUrl != null && !cancelUrl.isEmpty() && url.equals(cancelUrl)) {
                    finishWithResult(false);
                }

                if (!pageErrored) {
                    stateView.showContent();

                    String setTitle = title;
                    if (setTitle == null || setTitle.isEmpty()) {
                        setTitle = view.getTitle();
                    }
                    headerView.setTitle(setTitle, true);
                }
            }
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageErrored = false;
                stateView.showLoading();
                headerView.setTitle(getString(R.string.loading), true);

                AppLog.info("WebActivity", "Page load started: " + url);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AppLog.info("WebActivity", "Page load error: " + failingUrl + ", description: " + description);
                pageErrored = true;
                stateView.showNetworkError();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlResource) {
                view.loadUrl(urlResource);
                return true;
            }

        });


        // Only header names are logged, values may hold credentials
        AppLog.info("WebActivity", "Load url: " + url + ", headers: " + headers.keySet().toString());
        webView.invalidate();
        webView.loadUrl(url, headers);
    }

    @Override
    public void onStart() {
        super.onStart();
        app.trackScreen(AnalyticsConstants.Screen.Webview);

        Intent intent = getIntent();
        // The tracked URL is the web URL extra, even when LINK_ARGUMENT replaced it for loading.
        String url = intent.getStringExtra("io.cynevel.intent.web.url");
        app.trackEvent(AnalyticsConstants.EventAction.ShownWeb, url);
    }
}
