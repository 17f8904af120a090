package com.rensara.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rensara.sdk.activity.Center;

/**
 * Opens the file picker for a page's {@code <input type=file>} in Center, whose onActivityResult
 * answers the callback kept in its uploadMessage field.
 */
public class EGWebChromeClient extends WebChromeClient {

    private static final String TAG = "EGWebChromeClient";

    private final Activity mActivity;
    private final int mSelectFileRequestCode;

    public EGWebChromeClient(Activity activity, int fileChooserResultCode, int selectFileRequestCode) {
        mActivity = activity;
        mSelectFileRequestCode = selectFileRequestCode;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Returning false leaves filePathCallback to the WebView's default handling, so it is not
        // invoked here.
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
        // The pick comes back to Center under mSelectFileRequestCode. The callback stays in
        // uploadMessage until it is answered there.
        center.startActivityForResult(fileChooserParams.createIntent(), mSelectFileRequestCode);
        // true tells the WebView the callback will be invoked.
        return true;
    }
}
