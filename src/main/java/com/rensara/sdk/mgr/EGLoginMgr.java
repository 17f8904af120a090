/*
 * Keeps the SDK's login state: the in-memory user, one stored LoginCallback and persisted flags
 * for explicit logout, auto login and the last login type. login reads the cached token, expiry
 * and uid and hands a TokenInfo to LoginMgr. It then fetches a new token, refreshes by last login
 * type, shows the login entry view or requests user info. Results come back through
 * notifyLoginDone, which restarts EGSDKImpl login on a non-zero code, and logOut sets the flags so
 * the next login shows the entry view.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.rensara.event.EGEventName;
import com.rensara.event.EGEvent;
import com.rensara.sdk.activity.Center;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.TokenInfo;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

public class EGLoginMgr {

    private static final String TAG = "EGLoginMgr";
    public static final String EG_ITEM_TYPE_ACC = "0";
    public static final int FB_LOGIN_TYPE = 3;
    private static EGLoginMgr mInstance;

    /**
     * isLogined requires this to hold non-null longUid and uid; doLogout sets it to null.
     */
    public EGUserInfo mUserInfo;

    public boolean isGameBind = false;
    public boolean isGameBindEG = false;
    public boolean isBackLoginHad = false;
    /**
     * Replaced by each login or AssociaAccount call; notifyLoginDone and doLogout report to it.
     */
    private EGCallback.LoginCallback mLoginCallback;

    public static EGLoginMgr getInstance() {
        if (mInstance == null) {
            mInstance = new EGLoginMgr();
        }
        return mInstance;
    }

    public EGUserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * 代替游戏登录，弹出登录界面让用户登录。
     * @param loginCallback
     */
    public void AssociaAccount(EGCallback.LoginCallback loginCallback) {
        // Only stores the callback and shows the related-login view; no result is reported here.
        mLoginCallback = loginCallback;
        EGSDKMgr.getInstance().showLoginRelatedView();
    }

    /**
     * 获取token .
     *
     * @param loginCallback
     */
    public void login(EGCallback.LoginCallback loginCallback) {
        EGUtil.log(TAG, "login");
        mLoginCallback = loginCallback;
        Activity activity = EGSDKImpl.getInstance().getContext();
        String tokenId = EGFileUtils.readString(activity, EGFileUtils.EG_SDK_TOKENID);
        String expireTime = EGFileUtils.readString(activity, EGFileUtils.EG_SDK_TOKENID_EXTIME);
        String uid = EGFileUtils.readString(activity, EGFileUtils.EG_SDK_UID);

        TokenInfo tokenInfo = new TokenInfo();
        tokenInfo.setId(tokenId);
        tokenInfo.setUid(uid);
        LoginMgr.getInstance().mTokenInfo = tokenInfo;
        // The cached-token path runs when auto login is on or no explicit logout is stored.
        // Example: after logOut the logout flag is 1 and auto login 0, so the entry view shows.
        if (isAutoLogin()||!isLoginOut()) {//在进游戏的情况下，用户不会是从主动注销状态过来，会自动登录普号/第三方（原绑定）
            Log.i(TAG, "get the save token.." + tokenId);
            if (tokenId == null || "".equals(tokenId) || TextUtils.isEmpty(tokenId)) { // 没有缓存token，重新获取一次
                LoginMgr.getInstance().getAndroidId();
            } else {
                boolean expireToken = LoginMgr.getInstance().isExpireToken(expireTime); // 判断token缓存是否过期
                if (expireToken) {//token失效后获取最新的token,并展示对应登录界面
                    reaptGetTokenWitch2Show();
                } else {
                    EGUtil.log(TAG, "uid.." + uid);
                    // Only a null uid shows the entry view; an empty string still goes on to
                    // getUserInfo.
                    if (uid == null) {//展示登入页面
                        EGSDKMgr.getInstance().showLoginEntryView();
                    } else {
                        getLastLoginType();
                        LoginMgr.getInstance().getUserInfo(uid, tokenId);
                    }
                }
            }

        } else {//主动注销，展示登录入口界面
            EGSDKMgr.getInstance().showLoginEntryView();
        }
    }

    /**
     * 重新获取token并展示对应登录界面
     */
    public void reaptGetTokenWitch2Show() {
        // Guest logins check the bind type; SG, FB_LOGIN_TYPE and GP request a token for that
        // type; any other stored value shows the entry view.
        int type = getLastLoginType();
        Log.i(TAG, "type.." + type);
        if (type == LoginMgr.LOGIN_TYPE_GUEST) {
            LoginMgr.getInstance().checkBindType();
        } else if (type == LoginMgr.LOGIN_TYPE_SG || type == FB_LOGIN_TYPE || type == LoginMgr.LOGIN_TYPE_GP ) {
            LoginMgr.getInstance().showGetTokenByType(type);
        }else {
            EGSDKMgr.getInstance().showLoginEntryView();
        }
    }

    public void notifyLoginDone(int resultCode, EGUserInfo userInfo) {
        EGUtil.log(TAG, "notifyLoginDone code = " + resultCode);
        // A non-zero code starts EGSDKImpl login again, and the callback still receives that code
        // and user info afterwards.
        if (resultCode != 0) {
            EGSDKImpl.getInstance().login();
        }
        if (mLoginCallback != null) {
            mLoginCallback.onLoginResult(resultCode, userInfo);
        }
    }


    /**
     * 判断用户是否已经登录.
     *
     * @return boolean
     */
    public boolean isLogined() {
        // All three must be non-null; a user object without uid or longUid counts as logged out.
        return mUserInfo != null && mUserInfo.longUid != null && mUserInfo.uid != null;
    }

    /**
     * 注销.
     */
    public void logOut() {
        // Flags are stored first so a later login() shows the entry view instead of reusing the
        // cached token; the server call follows, then local data is cleared.
        setLoginOut(true);
        setAutoLogin(false);
        NetWorkMgr.getInstance().loginout();
        doLogout();
    }

    /**
     * 清除用户数据.
     */
    public void doLogout() {
        // Clears only in-memory state and notifies EG_CODE_USER_LOGOUT; the persisted flags and
        // cached token are not touched.
        mUserInfo = null;
        if (mLoginCallback != null) {
            mLoginCallback.onLoginResult(EGSDK.EG_CODE_USER_LOGOUT, null);
        }
    }

    /**
     * 获取用户是否主动注销登录
     *
     * @return
     */
    private boolean isLoginOut() {
        boolean loggedOut = false;
        Context context = EGSDKImpl.getInstance().getContext();
        // Only a stored 1 counts; a missing value reads as 0.
        if (EGFileUtils.readInt(context, EGFileUtils.EG_LOGIN_OUT, 0) == 1) {
            loggedOut = true;
        }
        return loggedOut;
    }


    /**
     * 设置是否主动注销登录
     *
     * @param loggedOut
     */
    public void setLoginOut(boolean loggedOut) {
        EGUtil.log(TAG, "setLoginOut " + loggedOut);
        Context context = EGSDKImpl.getInstance().getContext();
        EGFileUtils.saveInt(context, EGFileUtils.EG_LOGIN_OUT, loggedOut ? 1 : 0);
    }


    /**
     * 获取是否自动登录
     *
     * @return
     */
    public boolean isAutoLogin() {
        boolean isAuto = false;
        Context context = EGSDKImpl.getInstance().getContext();
        if (EGFileUtils.readInt(context, EGFileUtils.EG_LOGIN_DIRECTLY, 0) == 1) {
            isAuto = true;
        }

        return isAuto;
    }


    /**
     * 设置是否自动登录
     *
     * @param isAuto
     */
    public void setAutoLogin(boolean isAuto) {
        EGUtil.log(TAG, "setAutoLogin " + isAuto);
        Context context = EGSDKImpl.getInstance().getContext();
        EGFileUtils.saveInt(context, EGFileUtils.EG_LOGIN_DIRECTLY, isAuto ? 1 : 0);
    }

    /**
     * 获取最后一次登录类型
     *
     * @return
     */
    public int getLastLoginType() {
        Context context = EGSDKImpl.getInstance().getContext();
        return EGFileUtils.readInt(context, EGFileUtils.EG_SDK_LOGIN_TYPE, 0);
    }


    /**
     * 设置最后一次登录类型
     *
     * @param type
     */
    public void setLastLoginType(int type) {
        // Only types from -1 to 4 are saved; others, such as 5, are ignored and the previous type
        // stays.
        if ((type >= -1) && (type <= 4)) {
            Context context = EGSDKImpl.getInstance().getContext();
            EGFileUtils.saveInt(context, EGFileUtils.EG_SDK_LOGIN_TYPE, type);
        }

    }

    /**
     * 浮点进入用户中心
     */
    public void floatOpenItemUCenter() {
        Activity activity = EGSDKImpl.getInstance().getContext();
        // The event is logged even when the user is not logged in and the page does not open.
        EGEvent.getInstance().logEvent(activity, EGEventName.OPEN_USER_CENTER);
        if (!isLogined()) {
            UiUtil.showToast(activity, RUtils.getString(activity, "eg_string_check_no_login"));
            return;
        } else {
            Intent intent = new Intent(activity, Center.class);
            activity.startActivity(intent);
        }

    }

}
