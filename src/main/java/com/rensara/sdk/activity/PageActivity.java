/*
 * Shows one web page in the SDK's web screen. onCreate reads the "url" extra and finishes at once
 * when it is null or empty; otherwise it loads the page with PageWebClient. The client shows the
 * inherited header and progress bar at each page start and hides the bar when the page finishes.
 * Load errors still go through EGWebClient's handler.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.EGUtil;

/**
 * Activity page opened by EGSDK.openActivityPage; shows the URL from the "url" intent extra and
 * closes at once when there is none.
 */
public class PageActivity extends BaseWebActivity {

    private static final String TAG = PageActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        EGUtil.log(TAG, "url = " + url);
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string. The return
        // keeps the web view from being set up for an activity that is already finishing.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // PageWebClient does not override onReceivedError, so a failed load still reaches AdvMgr
        // through EGWebClient.
        mWebView.setWebViewClient(new PageWebClient(this));
        mWebView.loadUrl(url);
    }

    private class PageWebClient extends EGWebClient {
        PageWebClient(Activity activity) {
            super(activity);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the bar only when it is still shown, so a later finish event leaves it as it
            // is.
            if (pb.getVisibility() != ProgressBar.GONE) {
                pb.setVisibility(ProgressBar.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start shows the header and progress bar again and hides noMoreShowLl.
            header.setVisibility(View.VISIBLE);
            pb.setVisibility(ProgressBar.VISIBLE);
            noMoreShowLl.setVisibility(View.GONE);
        }
    }
}
