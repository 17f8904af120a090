package com.rensara.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rensara.sdk.activity.Center;

/**
 * Opens the system file picker for a page's {@code <input type=file>}. The pick comes back to the
 * activity's onActivityResult, so only Center (which keeps the callback in its public
 * uploadMessage field and answers it there) can take uploads; elsewhere the web view's default
 * handling applies.
 */
public class EGWebChromeClient extends WebChromeClient {

    private static final String TAG = "EGWebChromeClient";

    private final Activity mActivity;
    private final int mSelectFileRequestCode;

    /**
     * @param fileChooserResultCode request code of the pre-Lollipop single-file callback
     *                              (Center.mUploadMessage); WebView no longer asks for that one
     *                              from API 21 on, so it is not used here
     * @param selectFileRequestCode request code the picker is started with
     */
    public EGWebChromeClient(Activity activity, int fileChooserResultCode, int selectFileRequestCode) {
        mActivity = activity;
        mSelectFileRequestCode = selectFileRequestCode;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        if (!(mActivity instanceof Center)) {
            EGUtil.log(TAG, "no file upload outside the user centre");
            return false;
        }
        Center center = (Center) mActivity;
        // A callback left unanswered blocks later picks, so an earlier one is cancelled first.
        if (center.uploadMessage != null) {
            center.uploadMessage.onReceiveValue(null);
        }
        center.uploadMessage = filePathCallback;

        Intent intent = fileChooserParams != null ? fileChooserParams.createIntent() : null;
        if (intent == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
        }
        try {
            center.startActivityForResult(intent, mSelectFileRequestCode);
        } catch (ActivityNotFoundException e) {
            center.uploadMessage = null;
            UiUtil.showToast(center, RUtils.getString(center, "eg_string_file_upload_falie"));
            return false;
        }
        return true;
    }
}
