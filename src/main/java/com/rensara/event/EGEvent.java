/*
 * Thin facade over EGEventMgr that also bumps a local per-event counter stored under "eg_" plus
 * the key, so logEvent(ctx, 42) sends key 42 and increments the count named eg_42.
 */
package com.rensara.event;

import android.app.Activity;

import com.rensara.sdk.mgr.EGLoginMgr;

public class EGEvent {

    private static final String TAG = "EGEvent";
    private static EGEvent mEGEvent;

    public static EGEvent getInstance() {
        if (mEGEvent == null) {
            mEGEvent = new EGEvent();
        }
        return mEGEvent;
    }

    public void initEgEvent(Activity activity) {
        EGEventMgr.getInstance().initEgEvent(activity);
    }

    public void logEgEvent(int key) {
        EGEventMgr.getInstance().logEgEvent(key);
    }

    public void EventBindBySdkOrGame(Activity context, int evNameGame, int evNameSdk) {
        // The game-bind flag from EGLoginMgr picks which of the two keys is logged and counted;
        // only one is recorded per call.
        if (EGLoginMgr.getInstance().isGameBind) {
            EGEvent.getInstance().logEgEvent(evNameGame);
            SDKCount.saveSdkCount(context, "eg_" + evNameGame);
        } else {//sdk bind
            EGEvent.getInstance().logEgEvent(evNameSdk);
            SDKCount.saveSdkCount(context, "eg_" + evNameSdk);
        }
    }

    public void logEvent(Activity context, int evName) {
        EGEvent.getInstance().logEgEvent(evName);
        SDKCount.saveSdkCount(context, "eg_" + evName);
    }
}
