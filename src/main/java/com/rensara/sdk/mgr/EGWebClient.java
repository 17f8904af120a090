package com.rensara.sdk.mgr;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensara.sdk.api.EGSDK;
import com.rensara.utils.EGUtil;

/**
 * Base web client of the SDK web screens. Keeps the activity that shows the page; a page that
 * cannot be loaded is reported to the game as EGSDK.EG_CODE_FAIL through AdvMgr.
 */
public class EGWebClient extends WebViewClient {

    private static final String TAG = "EGWebClient";

    protected Activity mActivity;

    public EGWebClient(Activity activity) {
        // Kept for subclasses, which use it to reach the activity showing the page.
        mActivity = activity;
    }

    /**
     * A main-frame error (WebViewClient forwards those of API 23 and later here).
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        EGUtil.log(TAG, "onReceivedError " + errorCode + " " + description + " " + failingUrl);
        // Every main-frame load error is reported the same way, with no retry. This also applies
        // to PageActivity's pages.
        AdvMgr.getInstance().notifyLoadWebFinalResult(EGSDK.EG_CODE_FAIL);
    }
}
