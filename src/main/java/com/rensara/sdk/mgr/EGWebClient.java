package com.rensara.sdk.mgr;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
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
        mActivity = activity;
    }

    /**
     * Below API 23 this is called for main-frame errors only.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        EGUtil.log(TAG, "onReceivedError " + errorCode + " " + description + " " + failingUrl);
        AdvMgr.getInstance().notifyLoadWebFinalResult(EGSDK.EG_CODE_FAIL);
    }

    /**
     * From API 23 on, sub-resource errors come here too; only the main frame counts as a failed
     * page.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()),
                    request.getUrl().toString());
        }
    }
}
