/*
 * Opens a link passed as the "href_url" extra, with the header visible and the opt-out row hidden.
 * An empty or missing link loads nothing and reports EG_CODE_HREF_CANCLE to AdvMgr. Closing
 * through the header later reports the same code from finishAc.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.AdvMgr;
import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.EGWebChromeClient;

public class HrefWebActivity extends BaseWebActivity {

	private static final String TAG = HrefWebActivity.class.getSimpleName();
	public static final int FILECHOOSER_RESULTCODE = 1;
	public static final int REQUEST_SELECT_FILE = 100;
	private String href_url;

	private HrefWebActivity mInstance;

	@SuppressLint({ "JavascriptInterface", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		href_url = getIntent().getStringExtra("href_url");
		mWebView.setWebViewClient(new EGAnnoWebClient(mInstance));
		mWebView.setWebChromeClient(new EGWebChromeClient(mInstance, FILECHOOSER_RESULTCODE, REQUEST_SELECT_FILE));
		// TextUtils.isEmpty also treats null as empty, so both null and "" take the else branch.
		if (href_url != null && !TextUtils.isEmpty(href_url)) {
			mWebView.loadUrl(href_url);
		} else {
			AdvMgr.getInstance().notifyLoadWebFinalResult(EGSDK.EG_CODE_HREF_CANCLE);
		}
		// Sets the header listeners again after BaseWebActivity did so; the new listeners replace
		// the old ones.
		initLinstener();
	}

	public class EGAnnoWebClient extends EGWebClient {
		private EGAnnoWebClient(Activity activity) {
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
			header.setVisibility(View.VISIBLE);
			pb.setVisibility(ProgressBar.VISIBLE);
			noMoreShowLl.setVisibility(View.GONE);
		}
	}
}
