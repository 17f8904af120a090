/*
 * Shows an advertisement page in the shared web layout and hands it the ad payload from the
 * launching intent. onCreate reads the "ad_data" extra, applies the SDK web settings with caching
 * off and installs EGAdvWebClient. When the first page load finishes, that client passes the
 * payload into the page through a JavaScript call to AndroidData. Leaving with the back key
 * finishes the activity and reports result 1 to AdvMgr.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rensara.sdk.mgr.AdvMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.EGWebChromeClient;
import com.rensara.utils.UiUtil;

import org.json.JSONObject;

public class AdvertiseActivity extends BaseWebActivity {
    /**
     *  打开广告页面
     */
    private static final String TAG = AdvertiseActivity.class.getSimpleName();

    /**
     * Set after the first injection, so later page loads such as redirects or in-page navigation
     * do not call AndroidData a second time.
     */
    private boolean isFinish = false;

    private String ad_data;
    private AdvertiseActivity mInstance;
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int REQUEST_SELECT_FILE = 100;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtil.hideBottomUiMenu(this);
        mInstance = this;
        ad_data = getIntent().getStringExtra("ad_data");
        EGSDKMgr.getInstance().webViewSettings(mWebView, mInstance);
        // Caching is turned off, so each open fetches the current ad page rather than a stored
        // copy.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new EGAdvWebClient(mInstance,ad_data));
        mWebView.setWebChromeClient(new EGWebChromeClient(mInstance,FILECHOOSER_RESULTCODE,REQUEST_SELECT_FILE));

        mWebView.loadUrl("https://ad.gamesdk.example/ad_pic.html");

    }

    @Override
    public void onBackPressed() {
        if (mInstance != null) {
            mInstance.finish();
        }
        // Reported after finish(), while AnnounceActivity reports the same result before
        // finishing.
        AdvMgr.getInstance().notifyLoadWebFinalResult(1);
    }

    public class EGAdvWebClient extends EGWebClient{
        private String data  ;
        EGAdvWebClient(Activity activity, String data){
            super(activity);
            this.data = data ;
        }
        @Override
        public void onPageFinished(final WebView view, final String url) {
            if (pb.getVisibility() != ProgressBar.GONE) {
                pb.setVisibility(ProgressBar.GONE);
            }
            // String.valueOf below turns a missing extra (null) into the text "null", so the page
            // always receives a quoted string argument.
            if(!isFinish){
                // pass the ad data as a properly escaped JS string literal
                mWebView.loadUrl("javascript:AndroidData(" + JSONObject.quote(String.valueOf(data)) + ")");
                isFinish = true ;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            header.setVisibility(View.GONE);
            pb.setVisibility(ProgressBar.VISIBLE);
        }
    }
}
