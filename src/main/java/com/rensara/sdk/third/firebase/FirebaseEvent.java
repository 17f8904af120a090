/*
 * Wraps FirebaseAnalytics in a lazily created singleton. Each method fills a Bundle with standard
 * Firebase parameter keys, logs a standard or custom event, and then adds a local counter through
 * SDKCount. Every method uses mFirebaseAnalytics, so initFirebase must be called first. The
 * counters use the stored Activity as their context, except sign-up, which uses the SDK's context.
 */
package com.rensara.sdk.third.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.rensara.event.SDKCount;
import com.rensara.sdk.api.EGSDKImpl;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEvent {

    private static final String TAG = "FirebaseEvent";

    /**
     * Context for the SDKCount counters. It is replaced on each initFirebase call.
     */
    private Activity mActivity;

    /**
     * Null until initFirebase runs. Later calls keep the first instance but still replace
     * mActivity.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    private static FirebaseEvent mFirebaseEvent;

    public static FirebaseEvent getInstance() {
        if (mFirebaseEvent == null) {
            mFirebaseEvent = new FirebaseEvent();
        }
        return mFirebaseEvent;
    }

    /**
     * Returns the analytics object so callers can use it directly.
     */
    public FirebaseAnalytics initFirebase(Activity activity) {
        this.mActivity = activity;
        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        return mFirebaseAnalytics;
    }

    //账号注册
    public void firelogRegEventByAcc() {
        Bundle bundle = new Bundle();
        fireLogRegByType("EGAccount", bundle);
    }

    //用户注册
    public void fireLogRegByType(String regType, Bundle bundle) {
        bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, regType);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
        //事件记录
        SDKCount.saveSdkCount(EGSDKImpl.getInstance().getContext(), "firebase_sign_up" + regType);
    }

    //加入群组
    public void fireJoinGroupEvent(String group_id) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.GROUP_ID, group_id);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.JOIN_GROUP, bundle);
        SDKCount.saveSdkCount(mActivity, "firebase_join_group");
    }

    //等级
    public void fireLevelUpEvent(String role_id, long level) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CHARACTER, role_id);
        // The level is stored as a long, matching the parameter type.
        bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
        SDKCount.saveSdkCount(mActivity, "firebase_level_up");
    }

    //分数
    public void fireEventPostScore(String role_id, long level, long score) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CHARACTER,role_id);
        bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
        // Character, level and score all go in one event, so a score is always tied to a level.
        bundle.putLong(FirebaseAnalytics.Param.SCORE, score);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.POST_SCORE, bundle);
        SDKCount.saveSdkCount(mActivity, "firebase_post_score");
    }

    //选择内容
    public void fireSelectConEvent(String content_type, String item_id) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, content_type);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        SDKCount.saveSdkCount(mActivity, "firebase_select_content");
    }

    //消耗虚拟货币购买道具
    public void fireSpendVisualCurEvent(String item_name, String virtual_currency_name, long value) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
        bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, virtual_currency_name);
        // The amount spent is stored as a long, so fractional amounts cannot be sent.
        bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, bundle);
        SDKCount.saveSdkCount(mActivity, "firebase_spend_virtual_currency");
    }


    //检测用户指引
    public void logTutorialBeginEvent() {
        // Passing null sends the event with no parameters.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, null);
        SDKCount.saveSdkCount(mActivity, "firebase_tutorial_begin");
    }

    //检测用户结束指引
    public void logTutorialEndEvent() {
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
        SDKCount.saveSdkCount(mActivity, "firebase_tutorial_complete");
    }

    //成就
    public void logUnlockAchivEvent(String achievement_id) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, achievement_id);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);
        SDKCount.saveSdkCount(mActivity, "firebase_unlock_achievement");
    }

    //自定义事件
    public void logCustomEvent(String event_name) {
        // The event name is passed through as given. Every custom event shares the one counter
        // "firebase_event_name", whatever its name.
        mFirebaseAnalytics.logEvent(event_name, null);
        SDKCount.saveSdkCount(mActivity, "firebase_event_name");
    }



}
