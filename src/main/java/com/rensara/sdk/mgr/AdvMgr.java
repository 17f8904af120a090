/*
 * Decides whether to show an advertisement or announcement screen and reports a final result
 * through one stored LoadWebCallback. Both open paths end at once with result 1 when the stored
 * review flag is "yes". Otherwise the ad path compares a local count with a server threshold,
 * requests ad data and drops IDs that preferences still suppress. It then starts AdvertiseActivity
 * with JSON built from the ad and the preference map. Preference entries map ad IDs and the "anno"
 * key to stored times and are removed once older than the current YMD timestamp, while
 * openActivityPage sends caller parameters plus device and user fields and opens the returned page
 * URL.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.rensara.event.EGEventName;
import com.rensara.event.EGEvent;
import com.rensara.sdk.activity.AdvertiseActivity;
import com.rensara.sdk.activity.AnnounceActivity;
import com.rensara.sdk.activity.HrefWebActivity;
import com.rensara.sdk.activity.PageActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.AdvInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.utils.DateTimeUtils;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdvMgr {

    /**
     * Shared by all open methods: each call that passes its early checks replaces it, and
     * notifyLoadWebFinalResult reports to the last one stored.
     */
    private EGSDK.LoadWebCallback mLoadWebCallback;
    private static final String TAG = "AdvMgr";

    private static AdvMgr mInstance;

    public static AdvMgr getInstance(){
        if (mInstance==null) {
            mInstance = new AdvMgr();
        }
        return mInstance;
    }

    /**
     * Any review flag other than exactly "yes", null included, goes on to the ad-count check.
     */
    public void openAdvertise(Activity context, EGSDK.LoadWebCallback webCallback) {
        this.mLoadWebCallback = webCallback;
        String adisInReview = EGPreference.getAdisInReview(context);
        EGUtil.log(TAG, "isAudit = " + adisInReview);
        if ("yes".equals(adisInReview)) {
            notifyLoadWebFinalResult(1);
        } else {
            isShowAdv(context);
        }

    }

    /**
     * 打开公告
     *
     * @param activity
     */
    public void openAnnouce(Activity activity, EGSDK.LoadWebCallback webCallback) {
        // Returning before the callback is stored leaves the earlier one in place and notifies
        // nobody.
        if (UiUtil.isFinish(activity)) {
            return;
        }
        this.mLoadWebCallback = webCallback;
        String adisInReview = EGPreference.getAdisInReview(activity);
        EGUtil.log(TAG, "isAudit = " + adisInReview);
        if ("yes".equals(adisInReview)) {
            notifyLoadWebFinalResult(1);
        } else {
            boolean hasAnno = getAnno(activity);
            //key = anno值 Map找这个key值。
            if (hasAnno) {
                // No result is reported when the announcement opens; it is left to a later
                // notifyLoadWebFinalResult call.
                Intent intent = new Intent(activity, AnnounceActivity.class);
                activity.startActivity(intent);
            } else {
                notifyLoadWebFinalResult(1);
            }
        }
    }


    public void openHrefWeb(Activity activity, String url, EGSDK.LoadWebCallback webCallback) {
        if (UiUtil.isFinish(activity)) {
            return;
        }
        // Only stores the callback; the result must come from a later notifyLoadWebFinalResult
        // call.
        this.mLoadWebCallback = webCallback;
        Intent intent = new Intent(activity,HrefWebActivity.class);
        intent.putExtra("href_url",url);
        activity.startActivity(intent);
    }

    /**
     * 根据广告计数决定是否请求广告数据
     * @param activity
     */
    private void isShowAdv(Activity activity) {
        // A finishing activity ends here with no result reported to the callback stored by
        // openAdvertise.
        if (UiUtil.isFinish(activity)) {
            return;
        }
        String adServerTimes = EGPreference.getAdServerTimes(activity);
        int adCount = EGPreference.getAdCount(activity);
        // The threshold string is parsed on each call, so a non-numeric value throws
        // NumberFormatException. Example: threshold "3" with count 2 reports 1 without a request;
        // count 3 fetches ad data.
        if (adCount >= Integer.valueOf(adServerTimes)) {
            getAdvertiseData(activity);
        } else {
            notifyLoadWebFinalResult(1);
        }
    }

    private boolean getAnno(Activity activity) {
        // True means the announcement may show: either no "anno" entry exists, or its stored time
        // is below the current YMD timestamp and the stale entry is removed. Example: stored 1000
        // with current 900 gives false; stored 800 gives true and deletes the key.
        boolean flag = true;
        Map<String, String> mAnnoShowMap = EGPreference.getAdvAllKey(activity);
        if (mAnnoShowMap != null && mAnnoShowMap.containsKey("anno")) {
            String advTime = mAnnoShowMap.get("anno");
            long saveAdvTime = Long.valueOf(advTime);
            long unixTimestamp = DateTimeUtils.getCurrentYMDUnixTimestamp();
            if (saveAdvTime >= unixTimestamp) {
                flag = false;
            } else {
                EGPreference.removeAdvKey(activity, "anno");
            }
        }

        return flag;
    }

    void getAdvertiseData(final Activity activity) {
        // Loading is dismissed in every branch. When an ad will show, no result is reported here
        // and must come later, for example from EGCenterPlugin.close; every other branch reports
        // 1, with a toast for a non-zero code.
        UiUtil.showLoading(activity);
        NetWorkMgr.getInstance().getAdvertiseData(new EGCallback.AdvCallback() {
            @Override
            public void onAdvResult(int code, AdvInfo advInfo) {
                UiUtil.dissmissLoading(activity);
                if (code == 0) {
                    boolean hasAdv = isHasAdv(activity, advInfo);
                    if (hasAdv) {
                        EGEvent.getInstance().logEvent(activity,EGEventName.SHOW_ADERTISE);//点击显示广告
                        String advData = sentAdvData2Web(activity,advInfo);
                        Intent intent = new Intent(activity, AdvertiseActivity.class);
                        intent.putExtra("ad_data", advData);
                        activity.startActivity(intent);
                    } else {
                        Log.i(TAG, "hasAdv==" + hasAdv);
                        notifyLoadWebFinalResult(1);
                    }
                } else {
                    UiUtil.showToast(activity, StateCodeUtil.getStringByCode(activity, code));
                    notifyLoadWebFinalResult(1);
                }
            }
        });
    }

    /**
     * 判断是否有广告
     * @param activity
     * @param advInfo
     * @return
     */
    private boolean isHasAdv(Activity activity, AdvInfo advInfo) {
        // No ID list, or an empty one, means no ad; no stored entries means every ID is new.
        // Otherwise the ad shows when some ID is not still suppressed: IDs [a, b] with a
        // suppressed gives true, both suppressed gives false.
        boolean flag = false;
        if (advInfo != null && advInfo.getIdList() != null && advInfo.getIdList().size() != 0) {
            List<String> advIdList = advInfo.getIdList();
            Map<String, String> mAdvShowMap = EGPreference.getAdvAllKey(activity);
            if (mAdvShowMap != null && mAdvShowMap.size() > 0 && advIdList.size() > 0) {
                List<String> isSaveId = isSaveAdv(activity, advIdList, mAdvShowMap);
                if (mAdvShowMap.containsKey("anno")) {
                    if (!isSaveId.containsAll(advIdList)) {
                        flag = true;
                    }
                } else {
                    if (isSaveId.size() != advIdList.size()) {
                        flag = true;
                    }
                }
            } else {
                flag = true;
            }

        }
        return flag;
    }

    /**
     * 判断广告是否展示过
     * @param activity
     * @param advIdList
     * @param advShowMap
     * @return
     */
    private List<String> isSaveAdv(Activity activity, List<String> advIdList, Map<String, String> advShowMap) {
        // Returns IDs whose stored time is at or after the current YMD timestamp and deletes
        // expired ones from preferences. The list is EGSDKMgr's shared mSaveAdvList, cleared on
        // each call, so a returned list changes on the next call.
        Set<String> keySet = advShowMap.keySet();
        if (EGSDKMgr.getInstance().mSaveAdvList == null) {
            EGSDKMgr.getInstance().mSaveAdvList = new ArrayList<>();
        }
        EGSDKMgr.getInstance().mSaveAdvList.clear();
        for (int i = 0; i < advIdList.size(); i++) {
            if (keySet.contains(advIdList.get(i))) {
                String saveTime = advShowMap.get(advIdList.get(i));

                long saveAdvTime = Long.valueOf(saveTime);
                long localTime = DateTimeUtils.getCurrentYMDUnixTimestamp();
                if (saveAdvTime < localTime) {
                    EGPreference.removeAdvKey(activity, advIdList.get(i));
                } else {
                    EGSDKMgr.getInstance().mSaveAdvList.add(advIdList.get(i));
                }
            }
        }
        return EGSDKMgr.getInstance().mSaveAdvList;
    }

    private String sentAdvData2Web(Activity activity,AdvInfo adv) {
        // The JSON carries the ad info plus every stored preference entry, including the "anno"
        // one, and is sent as the "ad_data" extra.
        Map<String, String> map = EGPreference.getAdvAllKey(activity);
        return EGParserJson.jsonForm(adv,map);
    }

    public void notifyLoadWebFinalResult(int resultCode) {
        // Does nothing without a stored callback; the callback is kept afterwards, so later calls
        // reach it again.
        EGUtil.log(TAG, "notifyLoadwebResult:" + resultCode);
        if (this.mLoadWebCallback != null) {
            this.mLoadWebCallback.onLoadWebResult(resultCode);
        }
    }

    public void openActivityPage(Map<String, Object> params) {
        final Activity activity = EGSDKImpl.getInstance().getContext();
        // Without a logged-in user only a toast appears. A null request string ends the call
        // silently, before any loading indicator; the page opens only for code 0 with a non-null
        // URL.
        if (!EGLoginMgr.getInstance().isLogined()) {
            UiUtil.showToast(activity,RUtils.getString(activity,"eg_string_check_no_login"));
        } else {
            String info = getInfo(params);
            if (info!=null) {
                UiUtil.showLoading(activity);
                NetWorkMgr.getInstance().doGetPage(info, new EGCallback.ActCallBack() {
                    @Override
                    public void getActUrl(int code, String url) {
                        UiUtil.dissmissLoading(activity);
                        if (code == 0 && url != null) {
                            Intent intent = new Intent(activity, PageActivity.class);
                            intent.putExtra("url", url);
                            activity.startActivity(intent);
                        } else {
                            UiUtil.showToast(activity,StateCodeUtil.getStringByCode(activity, code));
                        }
                    }
                });
            }
        }

    }

    private String getInfo(Map<String, Object> params){
        final Activity activity = EGSDKImpl.getInstance().getContext();
        EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        EGSDKImpl egSDK = EGSDKImpl.getInstance();
        // Writes into the caller's map, overwriting same-named keys; uid is added only when user
        // info exists.
        if (userInfo!=null){
            params.put("uid", userInfo.longUid);
        }
        params.put("app_id", egSDK.getAppId());
        params.put("client_plat", "android");
        params.put("phone_model", EGUtil.getLocalInfo());
        params.put("device_id", EGUtil.getDeviceAdid(activity));
        params.put("app_channel", egSDK.CHANNEL_ID);
        return EGParserJson.parseMapJSON(params);
    }
}
