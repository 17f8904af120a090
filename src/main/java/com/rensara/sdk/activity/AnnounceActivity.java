/*
 * Shows the game's announcement page for the current channel and app, with a "do not show again"
 * toggle under it. onCreate sets the title, installs AnnoWebClient and loads a page whose name is
 * built from EGSDKImpl's CHANNEL_ID and getAppId(). The toggle keeps its state in the button's
 * tag. Switching it to "yes" stores the current Unix time under the "anno" key through
 * EGPreference, and switching back removes that key. The back key, like the close button in
 * BaseWebActivity, reports result 1 to AdvMgr.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AdvMgr;
import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.DateTimeUtils;
import com.rensara.utils.EGPreference;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

public class AnnounceActivity extends BaseWebActivity {

    private static final String TAG = AnnounceActivity.class.getSimpleName();
    private AnnounceActivity mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtil.hideBottomUiMenu(this);

        mInstance = this;
        titleTv.setText(RUtils.getString(mInstance, "eg_new_web_news_and_anno_title"));
        mWebView.setWebViewClient(new AnnoWebClient(mInstance));
        EGSDKImpl sdk = EGSDKImpl.getInstance();
        // For example, channel 3 and app 7 give the page android-3-7.html on the notice path.
        String annoUrl = "https://ad.gamesdk.example/notice/android-" + sdk.CHANNEL_ID + "-" + sdk.getAppId() + ".html";
        mWebView.loadUrl(annoUrl);
        initNoMoreShowListener();
    }

    private void initNoMoreShowListener() {
        final Drawable noMoreShowSelected = RUtils.getDrawable(mInstance, "hiho_anno_no_more_show_selected");
        final Drawable noMoreShowUnSelected = RUtils.getDrawable(mInstance, "hiho_anno_no_more_show_unselected");
        isCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tag other than "no", including a null tag, takes the else branch and so
                // clears the stored time.
                String tag = (String) isCheckBtn.getTag();
                if ("no".equals(tag)) {
                    isCheckBtn.setTag("yes");
                    isCheckBtn.setBackground(noMoreShowSelected);
                    // The value stored is the click time as text, not a plain flag.
                    String localTime = String.valueOf(DateTimeUtils.getCurrentUnixTimestamp());
                    EGPreference.setAdvId(mInstance, "anno", localTime);
                } else {
                    isCheckBtn.setTag("no");
                    isCheckBtn.setBackground(noMoreShowUnSelected);
                    EGPreference.removeAdvKey(mInstance, "anno");
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        AdvMgr.getInstance().notifyLoadWebFinalResult(1);
        if (mInstance != null) {
            mInstance.finish();
        }
    }

    class AnnoWebClient extends EGWebClient {
        AnnoWebClient(Activity activity) {
            super(activity);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            if (pb.getVisibility() != ProgressBar.GONE) {
                pb.setVisibility(ProgressBar.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Unlike most pages here, the header stays visible for the title and the close button,
            // while the back button's parent row is hidden.
            header.setVisibility(View.VISIBLE);
            ((View) backBtn.getParent()).setVisibility(View.GONE); // the button with its word
            pb.setVisibility(ProgressBar.VISIBLE);
            // The opt-out row is made visible here. The other web clients in this package either
            // hide it or leave it as the layout sets it.
            noMoreShowLl.setVisibility(View.VISIBLE);
        }
    }
}
