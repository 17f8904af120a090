/*
 * Drives login from a stored device id to a logged-in user. getAndroidId makes sure a device id
 * exists, then checkBindType asks the server whether the device is linked to an account; an
 * unlinked device logs in as a guest through getTokenDevice. Every token request lands in
 * tokenCallback, which saves the token and fetches the user. loginCallback then finishes through
 * EGLoginMgr or, on an access token error, asks EGLoginMgr to fetch again, with one shared counter
 * deciding when errors are shown.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.TokenInfo;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.google.Gp;
import com.rensara.utils.DateTimeUtils;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

public class LoginMgr {
    /**
     * Login type codes stored as the last login type in EGLoginMgr; LOGIN_TYPE_GUEST is what marks
     * a user as a visitor in loginCallback.
     */
    public static final int LOGIN_TYPE_FB = 3;
    public static final int LOGIN_TYPE_GP = 4;
    public static final int LOGIN_TYPE_GUEST = 1;
    public static final int LOGIN_TYPE_SG = 0;
    private static final String TAG = "LoginMgr";
    private static LoginMgr mInstance;
    public Fb.FbUserInfo mFbUserInfo;
    public Gp.GpUserInfo mGpUserInfo;
    TokenInfo mTokenInfo;
    /**
     * Counts failed results for the toast threshold. It starts at 1, rises by one on each access
     * token error or code 2 result, and is shared by every login on this singleton.
     */
    private int count = 1;

    public static LoginMgr getInstance() {
        if (mInstance == null) {
            mInstance = new LoginMgr();
        }
        return mInstance;
    }

    /**
     * Closes the loading spinner first. Code 0 saves token id, expiry and uid, then fetches the
     * user, which continues in loginCallback. Code 2 shows the eg_new_error_get_fb_login_tips
     * string, and any other code shows that code's message and stops.
     */
    private EGCallback.GetTokenCallback tokenCallback = new EGCallback.GetTokenCallback() {
        @Override
        public void onTokenResult(int stateCode, TokenInfo tokenInfo) {
            Activity context = EGSDKImpl.getInstance().getContext();
            UiUtil.dissmissLoading(context);
            if (stateCode == 0) {
                saveTokenInfo(tokenInfo, context);
                EGUtil.log(TAG, "uid = " + tokenInfo.getUid());
                getUserInfo(tokenInfo.getUid(), tokenInfo.getId());
            } else if (stateCode == 2) {
                UiUtil.showToast(context, RUtils.getString(context, "eg_new_error_get_fb_login_tips"));
            } else {
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, stateCode));
            }
        }
    };

    /**
     * On code 0, auto-login is switched on and isVisitor follows whether the last login type was
     * guest. The saved token id is attached and the uid stored before the user goes to
     * notifyLoginDone.
     */
    private EGCallback.LoginCallback loginCallback = new EGCallback.LoginCallback() {
        @Override
        public void onLoginResult(int stateCode, EGUserInfo userInfo) {
            EGUtil.log(TAG, "onLoginResult..." + stateCode);
            Activity context = EGSDKImpl.getInstance().getContext();
            if (context != null) {
                UiUtil.dissmissLoading(context);
            }
            if (stateCode == 0) {
                EGLoginMgr.getInstance().setAutoLogin(true);
                if (EGLoginMgr.getInstance().getLastLoginType() == LOGIN_TYPE_GUEST) {
                    userInfo.isVisitor = true;
                } else {
                    userInfo.isVisitor = false;
                }
                userInfo.token = EGFileUtils.readString(context, EGFileUtils.EG_SDK_TOKENID);
                EGFileUtils.saveString(context, EGFileUtils.EG_SDK_UID, userInfo.longUid);

                EGUtil.log(TAG, "code = " + stateCode + userInfo.isVisitor + userInfo.uid);
                EGLoginMgr.getInstance().notifyLoginDone(stateCode, userInfo);
            } else if (stateCode == StateCodeUtil.ACCESS_TOKEN_ERROR) { //token失效时重新获取，满3次后提示
                EGUtil.log(TAG, "onLoginResult..." + count);
                if (count >= 3) {
                    if (EGLoginMgr.getInstance().getLastLoginType() != LOGIN_TYPE_GUEST) {
                        EGLoginMgr.getInstance().setAutoLogin(false);
                    }
                    UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, stateCode));
                }
                if (count >= 0) {
                    EGLoginMgr.getInstance().reaptGetTokenWitch2Show();
                    count++;
                }
            } else if (stateCode == 2) {
                if (count >= 3) {
                    UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, stateCode));
                }
                if (count >= 0) {
                    EGLoginMgr.getInstance().notifyLoginDone(EGSDK.EG_CODE_FAIL, null);
                    count++;
                }
            } else {
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, stateCode));
                EGLoginMgr.getInstance().notifyLoginDone(EGSDK.EG_CODE_FAIL, null);
            }

        }
    };

    /**
     * Shows the loading spinner, then asks the server for a device id only when none is stored;
     * null and empty both count as missing. Either way it continues to checkBindType, except when
     * that request fails, in which case the spinner is closed and the error shown.
     */
    void getAndroidId() {
        final Activity context = EGSDKImpl.getInstance().getContext();
        String mDevicesId = EGFileUtils.readString(context, EGFileUtils.EG_SDK_DEVICEID);
        UiUtil.showLoading(context);

        if ("".equals(mDevicesId) || mDevicesId == null) {
            NetWorkMgr.getInstance().getAndroidId(context, new NetWorkMgr.EGNetCallBack() {
                @Override
                public void onResult(int code, NetWorkMgr.NetworkResult result) {
                    EGUtil.log("getAndroidId..result..", code + "");
                    if (code == 0) {
                        checkBindType();
                    } else {
                        UiUtil.dissmissLoading(context);
                        UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                    }
                }
            });
        } else {
            checkBindType();
        }
    }

    //判断当前角色的绑定状态
    void checkBindType() {
        final Activity context = EGSDKImpl.getInstance().getContext();
        // Code 0 opens the account login view, NO_RELATED starts a guest login through
        // getTokenDevice, and other codes only show a message. The spinner is closed in every
        // case.
        NetWorkMgr.getInstance().getRelatedType(new EGCallback.RelatTypeCallback() {
            @Override
            public void onRelatType(int stateCode, int type) {
                UiUtil.dissmissLoading(context);
                if (stateCode == 0) {
                    EGSDKMgr.getInstance().showLoginView();
                } else if (stateCode == StateCodeUtil.NO_RELATED) {
                    getTokenDevice();
                } else {
                    UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, stateCode));
                }
            }
        });
    }

    //获取设备Token
    private void getTokenDevice() {
        // Recording guest before the request is what makes loginCallback later mark the resulting
        // user as a visitor.
        EGLoginMgr.getInstance().setLastLoginType(LOGIN_TYPE_GUEST);
        Activity context = EGSDKImpl.getInstance().getContext();
        UiUtil.showLoading(context);
        EGUtil.log("getTokenDevice....", "test");
        NetWorkMgr.getInstance().getTokenDevice(tokenCallback);
    }

    //按登录方式获取token
    void showGetTokenByType(int type) {
        // Records the type first so loginCallback can tell guests apart. LOGIN_TYPE_SG only opens
        // the login view, while FB and GP request a token that ends in tokenCallback.
        // LOGIN_TYPE_GUEST, or any other value, does nothing beyond being recorded.
        EGLoginMgr.getInstance().setLastLoginType(type);

        if (type == LOGIN_TYPE_SG) {
            EGSDKMgr.getInstance().showLoginView();
        } else if (type == LOGIN_TYPE_FB) {
            loginFastFb();
        } else if (type == LOGIN_TYPE_GP) {
            loginFastGp();
        }
    }

    //快速登陆Google
    private void loginFastGp() {
        NetWorkMgr.getInstance().loginGp(tokenCallback);
    }

    //快速登陆Facebook
    private void loginFastFb() {
        NetWorkMgr.getInstance().loginFb(tokenCallback);
    }

    //获取DeviceId，取不到时返回null
    String handleDeviceId() {
        // Returns null when EGUtil gives null or a value containing CannotGetDeviceId; otherwise
        // it returns the id unchanged.
        String uuid = null;
        Activity context = EGSDKImpl.getInstance().getContext();
        String mDevicesId = EGUtil.getDeviceAdid(context);
        if (mDevicesId != null && !mDevicesId.contains("CannotGetDeviceId")) {
            uuid = mDevicesId;
        }
        return uuid;
    }

    //保存token
    public void saveTokenInfo(TokenInfo tokenInfo, Activity context) {
        // The expiry is stored as decimal text. loginCallback later reads the token id back from
        // EG_SDK_TOKENID.
        EGFileUtils.saveString(context, EGFileUtils.EG_SDK_TOKENID, tokenInfo.getId());
        EGFileUtils.saveString(context, EGFileUtils.EG_SDK_TOKENID_EXTIME, tokenInfo.getExpireTime() + "");
        EGFileUtils.saveString(context, EGFileUtils.EG_SDK_UID, tokenInfo.getUid());
    }

    /**
     * 登录成功后再次获取个人信息
     *
     * @param uid   普通账户用户uid
     * @param token
     */
    public void getUserInfo(String uid, String token) {
        // Shows the spinner only when a current activity exists; the result goes to loginCallback,
        // which closes it.
        Activity context = EGSDKImpl.getInstance().getContext();
        if (context != null) {
            UiUtil.showLoading(context);
        }
        NetWorkMgr.getInstance().getUserInfo(uid, token, loginCallback);
    }

    public void resetDevice() {
        NetWorkMgr.getInstance().resetDevice();
    }

    /**
     * Parses the stored expiry as a long and compares it with DateTimeUtils' current Unix
     * timestamp. For example, expiry "100" at time 200 gives true, and equal values give false. A
     * non-numeric string throws NumberFormatException.
     */
    boolean isExpireToken(String expireTime) {
        long time = DateTimeUtils.getCurrentUnixTimestamp();
        return Long.valueOf(expireTime) < time;
    }
}
