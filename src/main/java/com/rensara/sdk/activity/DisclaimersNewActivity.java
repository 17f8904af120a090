/*
 * Shows the disclaimer page in the shared web layout, requesting it in the language from
 * EGUtil.getLanguage. It reapplies EGSDKMgr's web settings and loads the page once.
 * DismerWebClient keeps the native header hidden and shows the progress bar only while a page
 * loads.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.EGUtil;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class DisclaimersNewActivity extends BaseWebActivity {

	private static String TAG = DisclaimersNewActivity.class.getSimpleName();

	private DisclaimersNewActivity mInstance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance =this;
		// BaseWebActivity.onCreate has already applied these settings; this call runs them again
		// on the same web view.
		EGSDKMgr.getInstance().webViewSettings(mWebView, mInstance);
		mWebView.setWebViewClient(new DismerWebClient(pb, mInstance));
		// For example, a language value of "en" gives the query lang=en.
		String urlService = "https://center.gamesdk.example/html?" + "lang=" + EGUtil.getLanguage(mInstance);
		EGUtil.log(TAG, TAG+"-------->"+urlService);
		mWebView.loadUrl(urlService);
	}

	private class DismerWebClient extends EGWebClient {
		private ProgressBar mProgressBar = null;

		public DismerWebClient(ProgressBar pb, Activity activity) {
			super(activity);
			mProgressBar = pb;
		}
		
		@Override
		public void onPageFinished(final WebView view, final String url) {
			if (mProgressBar.getVisibility() != ProgressBar.GONE) {
				mProgressBar.setVisibility(ProgressBar.GONE);
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			header.setVisibility(View.GONE);
			mProgressBar.setVisibility(ProgressBar.VISIBLE);
		}
	}

}
