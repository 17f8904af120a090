/*
 * User center screen, opened only when EGLoginMgr holds user info; otherwise the activity finishes
 * at once. It loads the URL from centerUrl and marks the payment type as "center" in EGSDKMgr.
 * Through isFirst it tracks whether the last finished page's path is one of the index paths in
 * indexArray. That flag decides what the back key does: on an index page it closes the activity,
 * and elsewhere it steps back in web history. File chooser results arrive in onActivityResult,
 * which delivers them to the pending public callback matching the request code and then clears it.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.EGWebClient;
import com.rensara.utils.EGUtil;
import com.rensara.utils.EGWebChromeClient;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class Center extends BaseWebActivity {

	private Center mInstance;
	// Compared exactly against URL.getPath(), so a trailing slash or a change of case does not
	// match, while query strings never affect the match.
	private String[] indexArray = { "/user",
			"/user/visitor",
			"/index.php/user",
			"/user/index",
			"/index.php/user/index"
	};

	/**
	 * true while the web view shows one of the center's index pages
	 */
	private Boolean isFirst = true;

	private static final String TAG = Center.class.getSimpleName();



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		titleTv.setText(RUtils.getString(mInstance, "eg_new_center_title"));
		EGUserInfo userInfo = EGLoginMgr.getInstance().mUserInfo;
		if (userInfo != null) {
			String urlCenter = centerUrl();
			EGUtil.log(TAG, "Center" + "-------->" + urlCenter);
			EGSDKMgr.getInstance().setPaymentType("center");
			mWebView.setWebChromeClient(new EGWebChromeClient(mInstance, FILECHOOSER_RESULTCODE, REQUEST_SELECT_FILE));
			mWebView.setWebViewClient(new CenterWebClient(pb, mInstance));
			mWebView.loadUrl(urlCenter);
		} else {
			finish();
		}
	}

	// Called from onPageFinished, so the flag reflects the last fully loaded page, not one still
	// loading.
	private void isCenterIndex() {
		isFirst = true;
		Log.i(TAG, "isCenterIndex");
	}

	private void isCenterOtherPage() {
		isFirst = false;
		Log.i(TAG, "isCenterOtherPage");
	}

	private class CenterWebClient extends EGWebClient {
		private ProgressBar mProgressBar = null;

		private CenterWebClient(ProgressBar pb, Activity activity) {
			super(activity);
			mProgressBar = pb;
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			if (mProgressBar.getVisibility() != ProgressBar.GONE) {
				mProgressBar.setVisibility(ProgressBar.GONE);
			}
			EGUtil.log(TAG, "url = " + url);
			if (isDirect(url)) {
				isCenterIndex();
			} else {
				isCenterOtherPage();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgressBar.setVisibility(ProgressBar.VISIBLE);
			EGUtil.log(TAG, "center url==" + url);
			// A URL containing the string EGUtil derives from the center address hides the native
			// header. Any other URL shows the header so the user can go back or close, and hides
			// the opt-out row.
			String domain = EGUtil.getsubString("https://center.gamesdk.example");
			if (url.contains(domain)){
				header.setVisibility(View.GONE);
			}else {
				header.setVisibility(View.VISIBLE);
				noMoreShowLl.setVisibility(View.GONE);
			}
		}

	}

	// Returns true only when the URL parses and its path is exactly one entry of indexArray. For
	// example, a page ending in /user/index?x=1 has path /user/index and matches, while
	// /user/index/ does not. A malformed URL prints its stack trace and counts as a non-index
	// page.
	private boolean isDirect(String pageUrl) {
		boolean isBack = false;
		try {
			URL url = new URL(pageUrl);
			String path = url.getPath();
			for (String index : indexArray) {
				if (index.equals(path)) {
					isBack = true;
					break;
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return isBack;
	}

	// canGoBack, webViewGoBack and webViewReload let code holding this activity drive its web
	// view.
	public boolean canGoBack() {
		return mWebView.canGoBack();
	}

	public void webViewGoBack() {
		mWebView.goBack();
	}

	public void webViewReload() {
		mWebView.reload();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyback = true;

		// The back key is always consumed here. isFirst, set from the last finished page, chooses
		// between closing the activity and going back in history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (!isFirst) {
				mWebView.goBack();
			} else if (isFirst) {
				mInstance.finish();
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}

		return keyback;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All result handling is limited to API 21 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (requestCode == REQUEST_SELECT_FILE) {
				if (uploadMessage == null)
					return;
				// FileChooserParams.parseResult gives null when the picker was cancelled or
				// returned no data, and the callback receives that null. Clearing the field
				// afterwards makes a repeated result for the same request return early.
				uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
				uploadMessage = null;
			} else if (requestCode == FILECHOOSER_RESULTCODE) {
				if (null == mUploadMessage)
					return;
				// The single-file callback receives null on cancel or missing data, and otherwise
				// the picked Uri.
				Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			} else {
				// Any other request code is treated as a failed upload and only shows a toast.
				UiUtil.showToast(mInstance, RUtils.getString(mInstance, "eg_string_file_upload_falie"));
			}
		}

	}

	// Pending file chooser callbacks: mUploadMessage for the single-Uri form and uploadMessage for
	// the Uri[] form. Each is cleared after one delivery.
	public ValueCallback<Uri> mUploadMessage;
	public ValueCallback<Uri[]> uploadMessage;
	// Request codes matched in onActivityResult; they are the same values passed to
	// EGWebChromeClient in onCreate.
	public static final int REQUEST_SELECT_FILE = 100;
	public static final int FILECHOOSER_RESULTCODE = 1;

}
