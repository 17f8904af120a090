/*
 * Recharge page shown in the shared web layout. It sets the title, marks the payment type as "h5"
 * in EGSDKMgr and loads the URL from h5WebUrl. H5WebClient shows the progress bar while a page
 * loads and sets the native header by host: hidden on the center's own pages, shown elsewhere. The
 * back key closes the activity at once instead of stepping back in web history, and it reports
 * nothing to AdvMgr.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class H5PayActivity extends BaseWebActivity {

	private static final String TAG = H5PayActivity.class.getSimpleName();
	private H5PayActivity mInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		titleTv.setText(RUtils.getString(mInstance, "eg_new_h5pay_header_title"));
		String h5Url = h5WebUrl();

		EGSDKMgr.getInstance().setPaymentType("h5");
		EGUtil.log(TAG, "webUrl = " + h5Url);
		mWebView.setWebViewClient(new H5WebClient(pb, mInstance));
		mWebView.loadUrl(h5Url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyback = true;
		// Unlike Center, no history check is made here. The header's back button still steps back
		// through history through BaseWebActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mInstance.finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return keyback;
	}

	private class H5WebClient extends EGWebClient {
		private ProgressBar mProgressBar = null;

		H5WebClient(ProgressBar pb, Activity activity) {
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
			mProgressBar.setVisibility(ProgressBar.VISIBLE);
			String domain = EGUtil.getsubString("https://center.gamesdk.example");
			if (url.contains(domain)){
				header.setVisibility(View.GONE);
			}else {
				header.setVisibility(View.VISIBLE);
				noMoreShowLl.setVisibility(View.GONE);
			}
			
		}

	}

}
