/*
 * Shared screen for the SDK's web pages. It inflates the "eg_new_center" layout and exposes the
 * header, title, back and close buttons, progress bar, web view and opt-out row as protected
 * fields that subclasses and their web clients drive. onCreate runs the window setup, view lookup,
 * listeners and EGSDKMgr web settings in that order, so subclasses can use every field right after
 * calling super.onCreate. The back button steps through web history before closing, and closing
 * reports a result to AdvMgr that depends on the subclass. It also builds the user center and
 * recharge URLs from EGUtil parameters.
 */
package com.rensara.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.AdvMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

import java.util.HashMap;
import java.util.TimeZone;

public class BaseWebActivity extends BaseActivity {

    protected BaseWebActivity mInstance;
    protected WebView mWebView;
    protected ProgressBar pb;
    protected RelativeLayout header;
    protected TextView titleTv;
    protected ImageButton closeBtn;
    protected ImageButton backBtn;
    protected LinearLayout noMoreShowLl;
    protected ImageButton isCheckBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /******************隐去标题栏（应用程序的名字）**********************/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView must follow requestWindowFeature above, because Android rejects a feature
        // request once content is set.
        setContentView(RUtils.getLayoutId(this, "eg_new_center"));
        // Assigned before initViews because getView resolves ids through mInstance. Subclasses
        // declare their own mInstance of their own type; this one is the field that finishAc and
        // the close listener test with instanceof.
        mInstance = this;
        initViews();
        initLinstener();
        EGSDKMgr.getInstance().webViewSettings(mWebView, mInstance);
    }

    /**
     * Resolves a view by resource name through RUtils, so ids are found at run time by name. The
     * casts in initViews rely on each named view being of that widget type.
     */
    private View getView(String resId) {
        return mInstance.findViewById(RUtils.getViewId(mInstance, resId));
    }

    private void initViews() {
        backBtn = (ImageButton) getView("eg_new_center_back_img");
        header = (RelativeLayout) getView("eg_new_center_header");
        titleTv = (TextView) getView("eg_new_web_title_tv");
        closeBtn = (ImageButton) getView("eg_new_center_close_img");
        mWebView = (WebView) getView("eg_new_center_webview");
        pb = (ProgressBar) getView("eg_new_center_progress");
        noMoreShowLl = (LinearLayout) getView("eg_new_web_no_more_show_ll");
        isCheckBtn = (ImageButton) getView("eg_new_web_no_more_show_ischeck_btn");
    }

    /**
     * Protected and called again by HrefWebActivity after its own setup; setting the listeners a
     * second time replaces the first ones.
     */
    protected void initLinstener() {

        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finishAc();
                }
            }
        });

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAc();
                // Result 1 for announcements; finishAc has reported 3 for link pages; other
                // subclasses report nothing on close.
                if (mInstance instanceof AnnounceActivity) {
                    AdvMgr.getInstance().notifyLoadWebFinalResult(1);
                }

            }
        });

    }

    private void finishAc() {
        if (mInstance != null) {
            mInstance.finish();
            // Only link pages report EG_CODE_HREF_CANCLE here. This covers both the close button
            // and the back button when there is no history left.
            if (mInstance instanceof HrefWebActivity) {
                AdvMgr.getInstance().notifyLoadWebFinalResult(EGSDK.EG_CODE_HREF_CANCLE);
            }
        }
    }

    /**
     * Builds the user center URL. EGUtil.getWebUrl with "yes" supplies the base parameters, the
     * device's short standard-time zone name (for example "PST" or a GMT offset, depending on
     * locale) is added as displayName, and EGHttpUtil.pingGetUrl combines them with the page
     * address.
     */
    protected String centerUrl() {
        HashMap<String, String> paramsMap = EGUtil.getWebUrl("yes", mInstance);
        TimeZone tz = TimeZone.getDefault();
        String displayName = tz.getDisplayName(false, TimeZone.SHORT);
        paramsMap.put("displayName", displayName);
        return EGHttpUtil.pingGetUrl("https://center.gamesdk.example/user", paramsMap);
    }

    /**
     * Works like centerUrl but passes "no" to getWebUrl and adds no time zone; H5PayActivity loads
     * the result.
     */
    protected String h5WebUrl() {
        HashMap<String, String> paramsMap = EGUtil.getWebUrl("no", mInstance);
        return EGHttpUtil.pingGetUrl("https://center.gamesdk.example/recharge/index", paramsMap);
    }

}
