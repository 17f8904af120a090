/*
 * Sends analytics events to Facebook through AppEventsLogger: registration or login, level
 * reached, tutorial completion, purchase and custom events. Each method gets a fresh logger from
 * getLogger and, where parameters are needed, a fresh Bundle from getBundle. Registration events
 * also add a local counter through SDKCount. The login path also forwards the event to
 * FirebaseEvent, so FirebaseEvent.initFirebase must already have run.
 */
package com.rensara.sdk.third.facebook;

import android.content.Context;
import android.os.Bundle;

import com.rensara.event.SDKCount;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.third.firebase.FirebaseEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FbAppEvent {

    private static final String TAG = "FbAppEvent";

    /**
     * Builds a new logger on every call instead of caching one, and every logging method here goes
     * through it.
     */
    public static AppEventsLogger getLogger(Context context) {
        return AppEventsLogger.newLogger(context);
    }

    /**
     * A new Bundle per event keeps parameters from one event out of the next.
     */
    public static Bundle getBundle() {
        return new Bundle();
    }

    // 注册or登录事件
    public static void logRegEventWithParams(Context context, String regType) {
        AppEventsLogger logger = FbAppEvent.getLogger(context);
        Bundle bundle = FbAppEvent.getBundle();
        logRegEvent(logger, bundle, regType);
    }

    //输入邮箱账号注册/登录
    public static void logRegEventEGAcc(Context context) {
        // The local counter key becomes "fb_sign_upEGAccount".
        logRegEventWithParams(context, "EGAccount");
    }


     // 记录注册/登录事件
    private static void logRegEvent(AppEventsLogger logger, Bundle bundle, String regType) {
        // The registration method must be in the bundle before logEvent, because the logger reads
        // it at that point.
        bundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, regType);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle);
        //事件记录
        SDKCount.saveSdkCount(EGSDKImpl.getInstance().getContext(), "fb_sign_up" + regType);
    }


    /**
     * The registration type comes from EGLoginMgr's last login type, not from the argument. Any
     * value other than guest, Facebook or Google matches no case, so nothing is logged.
     */
    public static void logRegEventByType(EGUserInfo userInfo) {
        AppEventsLogger logger = FbAppEvent.getLogger(EGSDKImpl.getInstance().getContext());
        Bundle parameters = FbAppEvent.getBundle();

        String regType = "";
        int regProLoginType = EGLoginMgr.getInstance().getLastLoginType();
        switch (regProLoginType) {
            case LoginMgr.LOGIN_TYPE_GUEST:
                regType = "Device";                         //设备 注册/登录
                logLoginEvent(logger, parameters, regType);
                break;
            case LoginMgr.LOGIN_TYPE_FB:
                regType = "Facebook";                       //facebook 注册/登录
                logLoginEvent(logger, parameters, regType);
                break;
            case LoginMgr.LOGIN_TYPE_GP:
                regType = "Google";                         //google 注册/登录
                logLoginEvent(logger, parameters, regType);
                break;
        }
    }

    private static void logLoginEvent(AppEventsLogger logger, Bundle parameters, String regType) {
        // The same bundle, which already holds the Facebook registration-method key, goes to
        // Firebase. Firebase adds its own sign-up-method key to it, so the Firebase event carries
        // both keys.
        logRegEvent(logger, parameters, regType);
        FirebaseEvent.getInstance().fireLogRegByType(regType, parameters);
    }

    //玩家等级目标
    public static void loggerLevel(Context context, int level) {
        // Uses the value-to-sum form of logEvent, so the int level is widened to a double. For
        // example, level 5 is sent as 5.0.
        FbAppEvent.getLogger(context).logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, level);
    }


    //新手指引
    public static void loggerTutorial(Context context) {
        FbAppEvent.getLogger(context).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
    }

    //充值接口
    public static void logPurchase(Context context, double money) {
        // BigDecimal.valueOf goes through Double.toString, so 9.99 stays 9.99 rather than its long
        // binary expansion. The currency is always USD.
        FbAppEvent.getLogger(context).logPurchase(BigDecimal.valueOf(money), Currency.getInstance("USD"));
    }

    //自定义Event
    public static void logEvent(Context context, String event) {
        // Logs the event name as given, with no parameters and no local counter.
        FbAppEvent.getLogger(context).logEvent(event);
    }
}
