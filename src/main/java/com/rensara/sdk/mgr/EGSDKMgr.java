/*
 * Central singleton for SDK screens, activity tracking, account binding checks and runtime
 * permission results. Each show method starts NewMainDialogActivity from the SDK's current
 * activity with an "Action" extra that names the screen to display. Binding starts in checkIsBind,
 * which either asks the server about email binding or opens the account binding screen. It ends in
 * notifyBindFinalResult, which uses the callback checkIsBind stored. Permission results re-run SDK
 * init once everything is granted; otherwise they show a settings dialog or ask again.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rensara.event.EGEventName;
import com.rensara.event.EGEvent;
import com.rensara.sdk.activity.BaseActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

public class EGSDKMgr {
    private static String TAG = "EGSDKMgr";
    private static EGSDKMgr mInstance;

    /**
     * Activities registered through addActivity. Duplicates are skipped, so each appears once, and
     * entries stay until removeActivity drops them.
     */
    private List<Activity> activityList = new ArrayList<>();
    /**
     * Set by checkIsBind and read by notifyBindFinalResult; while it is null, bind results are
     * only logged.
     */
    private EGSDK.BindindCallback mBindCallback;

    List<String> mSaveAdvList;
    private String paymentType = "";//支付类型
    public EGSDK.PermissionResultCallback permissionResultCallback;

    EGUserInfo mUserInfo;
    public static int showPerDialog = -1;//是否显示过第二次请求权限 -1：没有，1：前往设置
    /**
     * Static, so it holds the last dialog built in onRequestPermissionsResult. Each denial that
     * needs no rationale replaces it with a new dialog.
     */
    public static AlertDialog cpResumeDialog;//权限二次提示

    public static EGSDKMgr getInstance() {
        if (mInstance == null) {
            mInstance = new EGSDKMgr();
        }
        return mInstance;
    }

    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Finishes every tracked activity but does not clear the list; entries leave it only through
     * removeActivity.
     */
    public void killProgress() {
        for (Activity activity : activityList) {
            if (activity != null)
                activity.finish();
        }
    }

    /**
     * Every screen shares one host activity, and the Action string selects the view it shows. It
     * is launched from EGSDKImpl's current activity, so that activity must be set before any show
     * method runs.
     */
    private void showUIByAction(String action) {
        Activity mActivity = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(mActivity, NewMainDialogActivity.class);
        intent.putExtra("Action", action);
        mActivity.startActivity(intent);
    }

    public void showLoginEntryView() {
        showUIByAction("Loginentry");
    }

    void showLoginView() {
        showUIByAction("Login");
    }

    void showLoginRelatedView() {
        showUIByAction("Related");
    }

    /**
     * Called by EGPayMgr when the third-pay setting is "yes".
     */
    void showChoosePayway() {
        showUIByAction("GooglePay");
    }

    public void showEGPointEnoughPayway() {
        showUIByAction("EGPointEnoughPay");
    }

    public void showBandingPayway() {
        showUIByAction("PayBanding");
    }

    public void showRechargePayway() {
        showUIByAction("Recharge");
    }

    //显示绑定界面
    private void showBindEGAccFormEmail() {
        showUIByAction("BindAccount");
    }

    private void showBindEmail() {
        showUIByAction("BindEmail");
    }

    void showBindTips() {
        showUIByAction("BindTips");
    }

    /**
     * With third-pay "yes", the existing dialog activity switches to the chooser fragment rather
     * than starting a new activity; any other value just finishes the given activity.
     */
    public void showPayviewByBack(Activity context) {
        String thirdPay = EGPreference.getCfgThirdPay(context);

        if ("yes".equals(thirdPay)) {
            NewMainDialogActivity.getInstance().createFragmentForDialog("GooglePay");
        } else {
            context.finish();
        }
    }

    /**
     * Enables JavaScript and DOM storage and refuses mixed content on API 21 and later. It also
     * turns off local file access and points the app cache at the application cache directory.
     * EGCenterPlugin, built on the given activity, is exposed to page scripts under the name
     * eg_user.
     */
    public void webViewSettings(WebView mWebView, final BaseActivity activity) {
        // obtain the web settings
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        mWebView.getSettings().setDomStorageEnabled(true);
        String appCachePath = FacebookSdk.getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.addJavascriptInterface(new EGCenterPlugin(activity), "eg_user");
    }

    /**
     * Only drops the cached user; the activity list, callbacks and payment type are kept.
     */
    public void destroy() {
        mUserInfo = null;
    }

    /**
     * 登录成功后显示欢迎语
     *
     * @param code
     * @param userInfo
     */
    public void showWelcome(int code, EGUserInfo userInfo) {
        if (code == 0) {
            Activity context = EGSDKImpl.getInstance().getContext();
            String welcomeText = "";
            if (userInfo.account != null) {
                welcomeText = userInfo.account;
            } else if (userInfo.thirdNickName != null) {
                welcomeText = userInfo.thirdNickName;
            } else {
                welcomeText = RUtils.getString(context, "eg_string_user_guest");
            }

            welcomeText = welcomeText + "," + RUtils.getString(context, "eg_string_welcome_back");
            UiUtil.showToast(context, welcomeText);
        }
    }


    public void setPaymentType(String payment) {
        paymentType = payment;
    }

    String getPaymentType() {
        return paymentType;
    }


    /**
     * Stores the callback for notifyBindFinalResult and logs the bind-start event, then checks the
     * current user. With no logged-in user nothing further happens, and the callback is never
     * called.
     */
    public void checkIsBind(EGSDK.BindindCallback bindCallback) {
        this.mBindCallback = bindCallback;
        EGUserInfo mInfo = EGSDKImpl.getInstance().getUserInfo();
        Activity context = EGSDKImpl.getInstance().getContext();

        EGEvent.getInstance().logEvent(context, EGEventName.BEGAIN_BIND_EMAIL);
        checIsBandEmail(mInfo, context);
    }

    /**
     * A user with a bound account goes on to the server email check. Otherwise the user sees a
     * toast, both EGLoginMgr flags isGameBindEG and isGameBind are set, and the account binding
     * screen opens.
     */
    private void checIsBandEmail(final EGUserInfo mInfo, final Activity context) {
        if (mInfo != null) {
            if (mInfo.isBindAcc()) {
                //调接口，判断邮箱是否绑定
                isBindEmail(mInfo, context);

            } else {
                UiUtil.showToast(context, RUtils.getString(context, "eg_new_account_binding_email_no_acc"));
                EGLoginMgr.getInstance().isGameBindEG = true;
                EGLoginMgr.getInstance().isGameBind = true;
                showBindEGAccFormEmail();//绑定账号界面
            }
        }
    }

    /**
     * Server code 0 marks the user's email as bound and reports success, and NOT_BIND_EMAIL opens
     * the email binding screen. Any other code only shows its message, leaving the callback
     * uncalled.
     */
    private void isBindEmail(final EGUserInfo mInfo, final Activity context) {
        NetWorkMgr.getInstance().doGetBindEmail(new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int stateCode, NetWorkMgr.NetworkResult result) {
                switch (stateCode) {
                    case 0:
                        mInfo.emailBound = true;
                        notifyBindFinalResult(EGSDK.EG_BIND_EMAIL_SUCESS, mInfo);
                        break;
                    case StateCodeUtil.NOT_BIND_EMAIL:
                        //绑定邮箱
                        showBindEmail();
                        break;
                    default:
                        UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, stateCode));
                        break;
                }
            }
        });
    }

    /**
     * ours platform bind result.
     *
     * @param code
     */
    public void notifyBindFinalResult(int code, EGUserInfo egUserInfo) {
        EGUtil.log(TAG, "notifyBindFinalResult:" + code);
        BindInfo mBindInfo = EGLoginBindMgr.getInstance().mBindInfo;
        EGSDK.UserInfo userInfo = null;
        if (egUserInfo != null) {
            userInfo = EGSDKImpl.getInstance().getCPUserInfo(egUserInfo, mBindInfo);
        }

        if (mBindCallback != null)
            mBindCallback.onBindResult(code, userInfo);
    }
    
    public void requestPermission(Activity activity, String[] mRequestedPermission) {
        PermissionUtils.showCpFirstReqPerDilog(activity, mRequestedPermission);
    }

    /**
     * Only PERMISSION_MULTIPLE results are handled; other request codes are ignored. When
     * everything is granted, init runs again with this activity and the stored app id, channel,
     * key and OneStore id, and then the callback receives 0. A denial calls no callback here; it
     * either shows the settings dialog and sets showPerDialog to 1, or asks again.
     */
    public void onRequestPermissionsResult(final Activity activity, final int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults, EGSDK.PermissionResultCallback permissionResultCallback) {
        this.permissionResultCallback = permissionResultCallback;
        EGSDKImpl instace = EGSDKImpl.getInstance();
        if (requestCode == PermissionUtils.PERMISSION_MULTIPLE) {
            if (PermissionUtils.isGrantResult(grantResults)) {
                //把Activity传过来
                EGSDKImpl.getInstance().init(activity, instace.getAppId(), instace.CHANNEL_ID, instace.APPKEY, instace.OS_APPID);
                if (permissionResultCallback != null) {
                    permissionResultCallback.onPermissionResult(0);
                }
            } else {
                boolean shouldShowReqRationale = PermissionUtils.shouldShowReqRationale(activity, permissions);
                if (!shouldShowReqRationale) {
                    cpResumeDialog = PermissionUtils.showResumeDialog(activity);
                    cpResumeDialog.show();//第一次点击拒绝后有提示
                    showPerDialog = 1;
                } else {
                    requestPermission(activity, permissions);
                }
            }
        }
    }
}
