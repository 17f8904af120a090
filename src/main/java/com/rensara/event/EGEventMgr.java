/*
 * Sends event keys with a timestamp to the event server, tagged with a server-issued gene id, and
 * keeps a retry backlog in SDKCount when sending is not possible. Without a gene id the event goes
 * to the backlog and an id request is made. With a non-empty backlog the new event joins it and
 * the whole backlog is sent as one batch; otherwise a single upload is made. initEgEvent must run
 * first because it sets the context logEgEvent uses. The synchronized save and remove methods keep
 * backlog read-modify-write steps from interleaving.
 */
package com.rensara.event;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.DateTimeUtils;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EGEventMgr {

    private static final String TAG = "EGEventMgr";
    private Context mContext;
    private static EGEventMgr mEGEventMgr;

    private EGEventMgr() {
    }

    public static EGEventMgr getInstance() {
        if (mEGEventMgr == null) {
            synchronized (EGEventMgr.class) {
                if (mEGEventMgr == null) {
                    mEGEventMgr = new EGEventMgr();
                }
            }
        }
        return mEGEventMgr;
    }

    public void initEgEvent(Activity activity) {
        mContext = activity.getApplicationContext();
        getGenDeviceId(mContext);
    }

    public void logEgEvent(final int key) {

        final String evTime = String.valueOf(DateTimeUtils.getCurrentUnixTimestamp());
        EGUtil.log(TAG, "eg sdk event..." + key + " time " + evTime);

        final String geneId = SDKCount.getGeneId(mContext);
        if (geneId == null || TextUtils.isEmpty(geneId)) {
            // The event is kept for later, since no upload happens on this call; it goes out with
            // a batch once an id has been stored.
            saveReupEvent(mContext, String.valueOf(key), evTime);
            getGenDeviceId(mContext);
            return;
        }
        Map<String, Set<String>> reupMap = SDKCount.getAllReupEvent(mContext);
        if (reupMap.size() > 0) {
            // Saved first so the batch read in reUpDataEvents already contains this event.
            saveReupEvent(mContext, String.valueOf(key), evTime);
            reUpDataEvents(key, mContext, evTime, geneId);
        } else {//上次上传成功
            upDataEvent(key, mContext, evTime, geneId);
        }
    }

    private void reUpDataEvents(final int key, final Context context, final String evTime, final String geneId) {
        final Map<String, Set<String>> eventsMap = SDKCount.getAllReupEvent(context);
        String reqJson = EventParesJson.jsonFromEvents(eventsMap);
        // A null JSON string means building failed; nothing is sent and the backlog stays as it
        // was.
        if (reqJson != null) {
            EventNetwork.getInstance().doBatchUpData(reqJson, geneId, context, new NetWorkMgr.EGNetCallBack() {
                @Override
                public void onResult(int errCode, NetWorkMgr.NetworkResult result) {
                    if (errCode == 0) {
                        removeSentEvents(context, eventsMap);
                    } else {
                        // The event was already saved in logEgEvent and sets ignore duplicate
                        // times, so this save does not add a second copy.
                        saveReupEvent(context, String.valueOf(key), evTime);
                    }
                }
            });
        }
    }

    private void upDataEvent(final int key, final Context context, final String evTime, String geneId) {
        EventNetwork.getInstance().doUpData(key, evTime, geneId, context, new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int errCode, NetWorkMgr.NetworkResult result) {
                // Only these two codes keep the event for retry; any other non-zero code, such as
                // a rejection with a reason, is not stored.
                if (errCode == StateCodeUtil.NO_NETWORK || errCode == StateCodeUtil.SERVER_ERROR) {
                    saveReupEvent(context, String.valueOf(key), evTime);
                }
            }
        });
    }

    public synchronized void saveReupEvent(Context context, String key, String evTime) {
        Set<String> eventTimes = null;
        Map<String, Set<String>> reupMap = SDKCount.getAllReupEvent(context);
        if (reupMap.containsKey(key)) {
            // copy, the set returned by SharedPreferences must not be modified
            eventTimes = new HashSet<String>(SDKCount.getReupEvent(context, key));
        } else {
            eventTimes = new HashSet<String>();
        }
        // Times are set members, so saving "100" twice for key "42" keeps one entry; saving "105"
        // next gives {"100","105"}.
        eventTimes.add(evTime);
        SDKCount.saveReupEvent(context, key, eventTimes);
    }

    // Only the uploaded times are forgotten: events saved while the batch was in flight stay.
    private synchronized void removeSentEvents(Context context, Map<String, Set<String>> sent) {
        for (Map.Entry<String, Set<String>> entry : sent.entrySet()) {
            Set<String> left = new HashSet<String>(SDKCount.getReupEvent(context, entry.getKey()));
            left.removeAll(entry.getValue());
            // Writing null for an emptied set removes the key, so once every key is gone
            // logEgEvent returns to single uploads.
            SDKCount.saveReupEvent(context, entry.getKey(), left.isEmpty() ? null : left);
        }
    }

    private void getGenDeviceId(final Context context) {
        String geneId = SDKCount.getGeneId(context);
        // A request runs only when no id is cached and EGUtil.getDeviceAdid gives a value. A
        // failed request stores nothing, so a later call without an id asks again.
        if (geneId == null || TextUtils.isEmpty(geneId)) {
            String adid = EGUtil.getDeviceAdid(context);
            if (adid != null) {
                EventNetwork.getInstance().doGetGenId(adid, new NetWorkMgr.EGNetCallBack() {
                    @Override
                    public void onResult(int errCode, NetWorkMgr.NetworkResult result) {
                        if (errCode == 0) {
                            // result.result is the gene_id field that
                            // EventParesJson.parserPostJson extracts on code 0.
                            SDKCount.saveGeneId(context, result.result);
                        }
                    }
                });
            }
        }
    }

    String getPlatMode() {
        return android.os.Build.MODEL;
    }

    String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

}
