/*
 * Builds signed parameter maps for the event server's three requests and posts them off the
 * calling thread. Each builder fills its map, signs it with EGUtil.getMd5Sign, then adds the sign
 * field, so the signature covers every field but itself. doReqForEGNetCall posts, parses the reply
 * through EventParesJson and hands the result to the callback on the background thread.
 */
package com.rensara.event;

import android.content.Context;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGTurAsyncTask;
import com.rensara.utils.EGUtil;

import java.util.HashMap;
import java.util.Map;

public class EventNetwork {

    private static String TAG = "EventNetwork";
    private static EventNetwork mInstance;

    /**
     * Lazy singleton without locking; the class holds no per-instance state.
     */
    public static EventNetwork getInstance() {
        if (mInstance == null) {
            mInstance = new EventNetwork();
        }
        return mInstance;
    }

    public void doReqForEGNetCall(final EGHttpUtil.Method method, final String url, final Map<String, String> params, final NetWorkMgr.EGNetCallBack callback) {
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                String httpResult = null;
                NetWorkMgr.NetworkResult networkResult = null;
                // Only POST is handled; for any other method networkResult stays null and the
                // callback is not called.
                if (method == EGHttpUtil.Method.POST) {
                    httpResult = EGHttpUtil.doPost(url, params);
                    networkResult = EventParesJson.parserPostJson(httpResult);
                }
                EGUtil.log(TAG, "doReqForEGNetCall " + url + " " + httpResult);
                // parserPostJson always returns an object, so every POST reaches a non-null
                // callback, failures included, with the code the parser set.
                if (callback != null && networkResult != null) {
                    callback.onResult(networkResult.code, networkResult);
                }
            }
        });

    }

    public void doUpData(int eventName, String eventTime, String genId, Context context, NetWorkMgr.EGNetCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        final EGEventMgr egEventMgr = EGEventMgr.getInstance();
        EGSDKImpl egIml = EGSDKImpl.getInstance();
        params.put("d_id", EGUtil.getDeviceAdid(context));
        params.put("sgid", genId);
        // The key is the EGEventName number as text, so 42 becomes "42".
        params.put("key", String.valueOf(eventName));
        params.put("app", egIml.getAppId());
        params.put("c", egIml.CHANNEL_ID);
        // cp is sent as "0" by both this and the batch request.
        params.put("cp", "0");
        params.put("pm", egEventMgr.getPlatMode());
        params.put("v", egEventMgr.getOsVersion());
        params.put("t", eventTime);
        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqForEGNetCall(EGHttpUtil.Method.POST, EventConfig.EVENT_DATA_UP_URL, params, callBack);
    }

    public void doGetGenId(String adid, NetWorkMgr.EGNetCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        // Only the device id is sent and signed here; the reply carries the gene id that
        // EGEventMgr stores.
        params.put("device_id", adid);
        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqForEGNetCall(EGHttpUtil.Method.POST, EventConfig.EVENT_GET_GENE_ID_URL, params, callBack);
    }

    public void doBatchUpData(String jsonEvents, String genId, Context context, NetWorkMgr.EGNetCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        final EGSDKImpl instance = EGSDKImpl.getInstance();
        final EGEventMgr egEventMgr = EGEventMgr.getInstance();
        params.put("d_id", EGUtil.getDeviceAdid(context));
        params.put("sgid", genId);
        params.put("app", instance.getAppId());
        params.put("c", instance.CHANNEL_ID);
        params.put("cp", "0");
        params.put("pm", egEventMgr.getPlatMode());
        params.put("v", egEventMgr.getOsVersion());
        // The batch has no key or t field; each event's key and time travel inside the JSON array
        // built by jsonFromEvents.
        params.put("events", jsonEvents);
        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqForEGNetCall(EGHttpUtil.Method.POST, EventConfig.EVENT_BATCH_UP_URL, params, callBack);
    }

}
