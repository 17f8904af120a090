/*
 * Builds signed request parameters and sends them to the SDK server for device, account, Facebook
 * and Google login, account binding, email actions, One Store and Google purchase checks, point
 * payments, ads, activity pages and logging. Most methods read identity from EGSDKImpl's user info
 * or LoginMgr's token info, add a device id, compute a sign over the map and only then add it
 * under "sign". The request is then sent through doReqForEGNetCall, doReqEGTokenCall or a Runnable
 * of the method's own passed to EGTurAsyncTask.runAsyncParallel. EGParserJson turns each response
 * into a result object, which goes to the caller's callback from inside that Runnable. Some
 * results are also written to shared state: the token into LoginMgr.mTokenInfo, user info into
 * EGLoginMgr.mUserInfo and the One Store product into EGPayMgr.mPurchase. The Facebook and Google
 * flows first run the provider login and send the server request only after that login reports
 * success.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.util.Log;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.ActInfo;
import com.rensara.sdk.bean.AdvInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.TokenInfo;
import com.rensara.sdk.pay.gp.Purchase;
import com.rensara.sdk.pay.os.OnestorePay;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.google.Gp;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGTurAsyncTask;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Single shared instance; every public entry point is an instance method, so callers go through
 * getInstance.
 */
public class NetWorkMgr
{
    private static NetWorkMgr mInstance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call;
     * there is no locking around the null check.
     */
    public static NetWorkMgr getInstance()
    {
        if (mInstance == null)
            mInstance = new NetWorkMgr();
        return mInstance;
    }

    private static String TAG = "NetWorkMgr";
    /**
     * Fixed messages written into NetworkResult.result: index 0 by networkErr, index 1 by
     * serverErr.
     */
    private static String[] reasons = {"please check your network", "server is error"};
    public static String egpoint = "-100";


    /**
     * Status code plus text payload handed to EGNetCallBack; code starts at
     * StateCodeUtil.NO_NETWORK, so an instance whose code is never assigned reports the no-network
     * state.
     */
    public static class NetworkResult
    {
        public int code = StateCodeUtil.NO_NETWORK;
        public String result;

        /**
         * Marks the result as a network failure, pairing the NO_NETWORK code with reasons[0].
         */
        public void networkErr()
        {
            code = StateCodeUtil.NO_NETWORK;
            result = reasons[0];
        }

        /**
         * Marks the result as a server failure, pairing SERVER_ERROR with reasons[1].
         */
        public void serverErr()
        {
            code = StateCodeUtil.SERVER_ERROR;
            result = reasons[1];
        }
    }

    /**
     * In doReqForEGNetCall the code argument always equals ereason.code; the relate flows instead
     * pass CODE_FAIL with a null ereason, so implementations must accept a null second argument.
     */
    public interface EGNetCallBack
    {
        void onResult(int code, NetworkResult ereason);
    }

    /**
     * Shared sender for the signed-map endpoints: inside a runAsyncParallel Runnable it sends GET
     * or POST, parses with the matching parser and reports through the callback. The caller must
     * already have added "sign", because nothing is added to the map here.
     */
    public void doReqForEGNetCall(final EGHttpUtil.Method method, final String url, final Map<String, String> params,
                                  final EGNetCallBack callback)
    {
        EGTurAsyncTask.runAsyncParallel(new Runnable()
        {
            @Override
            public void run()
            {
                String reqResult = null;
                NetworkResult networkResult = null;
                // GET appends the parameters to the URL through pingGetUrl and parses with
                // parserGetResult; POST hands the map to doPost and parses with parserPostJson.
                if (method == EGHttpUtil.Method.GET)
                {
                    String getUrl = EGHttpUtil.pingGetUrl(url, params);
                    reqResult = EGHttpUtil.doGet(getUrl);
                    networkResult = EGParserJson.parserGetResult(reqResult);
                }
                else if (method == EGHttpUtil.Method.POST)
                {
                    reqResult = EGHttpUtil.doPost(url, params);
                    networkResult = EGParserJson.parserPostJson(reqResult);
                }
                // Logs the URL and the raw response, so any personal data in the response reaches
                // the log.
                EGUtil.log(TAG, "doReqForEGNetCall " + url + " " + reqResult);
                // The callback is skipped when the parser returns null or when method is neither
                // GET nor POST, because networkResult then stays null; the caller gets no call at
                // all in those cases.
                if (callback != null && networkResult != null)
                    callback.onResult(networkResult.code, networkResult);
            }
        });
    }

    /**
     * Token-endpoint sender used by the device, account, Facebook, Google and registration flows:
     * it POSTs the map, parses a TokenInfo, updates LoginMgr and reports. If the parser returns
     * null, neither the stored token nor the callback is touched.
     */
    private void doReqEGTokenCall(final String url, final Map<String, String> params, final EGCallback.GetTokenCallback callback)
    {
        EGTurAsyncTask.runAsyncParallel(new Runnable()
        {
            @Override
            public void run()
            {
                String result = EGHttpUtil.doPost(url, params);
                EGUtil.log(TAG, "token..." + url + " " + result);
                TokenInfo tokenInfo = EGParserJson.parseTokenJson(result);
                if (tokenInfo != null)
                {
                    // Any nonzero code clears the stored token, so a failed attempt also drops the
                    // token from an earlier login. This runs before the callback, so the callback
                    // already sees the new value.
                    LoginMgr.getInstance().mTokenInfo = tokenInfo.getCode() == 0 ? tokenInfo : null;

                    if (callback != null)
                        callback.onTokenResult(tokenInfo.getCode(), tokenInfo);
                }
            }
        });
    }

    /**
     * 获取EG点数与商品价格
     *
     * @param callBack
     */
    public void doRequestEGPointAndPrice(EGNetCallBack callBack)
    {
        // Asks the server for the user's points and the price of the goods in EGPayMgr.mPayInfo,
        // using GET.
        EGUtil.log(TAG, "doRequestEGPointAndPrice.........");
        // EGPayMgr.mPayInfo must already be filled; a null map would throw at the goods_id lookup
        // below.
        Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;
        EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> params = new HashMap<>();
        // uid and access_token are sent only while a user is logged in; otherwise the request goes
        // out with just good_id and sign.
        if (userInfo != null)
        {
            params.put("uid", userInfo.longUid);
            params.put("access_token", userInfo.token);
        }
        // The map key is "goods_id", but the server parameter is "good_id".
        params.put("good_id", payInfo.get("goods_id"));

        // The sign is computed over the map before "sign" is added, so it covers only the entries
        // above; anything put into params after this line is sent but not covered.
        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqForEGNetCall(EGHttpUtil.Method.GET, "https://api.sdkserver.example/pout/eg_pur/pre_data", params, callBack);
    }

    /**
     * 获取订单ID
     *
     * @param order_type 支付类型
     */
    public void doGetPurchaseOrderId(String order_type, EGNetCallBack callback)
    {
        // Creates a purchase order on the server for the goods in EGPayMgr.mPayInfo and returns
        // the outcome through the callback.
        EGUtil.log(TAG, "doGetPurchaseOrderId ......");
        EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        // Role, goods, description, server and CP notify URL all come from mPayInfo, which must be
        // filled before this call; a missing key sends a null value.
        Map<String, String> info = EGPayMgr.getInstance().mPayInfo;
        Map<String, String> params = new HashMap<>();
        if (userInfo != null)
        {
            params.put("uid", userInfo.longUid);
            params.put("cp_uid", userInfo.uid);
            params.put("access_token", userInfo.token);
        }
        // The device id here comes from EGUtil.getDeviceAdid, not from handleParamsDeviceId like
        // most other methods.
        params.put("device_id", EGUtil.getDeviceAdid(EGSDKImpl.getInstance().getContext()));
        params.put("order_type", order_type);
        params.put("role_id",info.get("role_id"));
        params.put("goods_id",info.get("goods_id"));
        // Each order is created for exactly one unit of the goods.
        params.put("goods_count","1");
        params.put("app_id",EGSDKImpl.getInstance().getAppId());
        params.put("app_platform_id",EGSDKImpl.getInstance().CHANNEL_ID);
        params.put("os","android ");
        params.put("phone_model",EGUtil.getLocalInfo());
        params.put("pay_description",info.get("pay_description"));
        params.put("server_id",info.get("server_id"));
        params.put("notify_cp_url",info.get("notify_cp_url"));



        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqForEGNetCall(EGHttpUtil.Method.POST, "https://api.sdkserver.example/pout/pur_od/create", params, callback);
    }

    // api/pout/pur_od/eg_pay 用点数支付
    public void doResumeEGPoint(final String orderId, final String pwd, final EGNetCallBack callback)
    {
        // Pays an existing order with points by POSTing the order id and the user's password; the
        // log line prints only the order id.
        EGUtil.log(TAG, "doResumeEGPoint ...... orderId = " + orderId);
        EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> params = new HashMap<>();
        if (userInfo != null)
        {
            params.put("uid", userInfo.longUid);
            params.put("access_token", userInfo.token);
        }
        params.put("device_id", EGUtil.getDeviceAdid(EGSDKImpl.getInstance().getContext()));
        params.put("order_id", orderId);
        // The password is part of the signed map, so it also feeds into the sign value.
        params.put("password", pwd);
        params.put("app_id", EGSDKImpl.getInstance().getAppId());
        params.put("platform_id", EGSDKImpl.getInstance().CHANNEL_ID);

        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqForEGNetCall(EGHttpUtil.Method.POST, "https://api.sdkserver.example/pout/pur_od/eg_pay", params, callback);
    }

    // 利用email的重置密码
    public void doChgPwdByEmail(String account, String email, EGNetCallBack callback)
    {
        // Starts a password reset for an account through its email; the account name and email are
        // written to the log.
        EGUtil.log(TAG, "doChgPwdByEmail account = " + account + " email=" + email);

        Map<String, String> params = new HashMap<>();
        params.put("username", account);
        params.put("email", email);
        // Here access_token is the id of the stored LoginMgr token, not EGUserInfo.token as in the
        // payment calls; with no token stored the field is left out.
        TokenInfo tokenInfo = LoginMgr.getInstance().mTokenInfo;
        if (tokenInfo != null)
        {
            params.put("access_token", tokenInfo.getId());
        }
        // device_id is added only when LoginMgr returns a non-null id, and always before signing,
        // so it is covered by the sign when present.
        handleParamsDeviceId(params);
        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqForEGNetCall(EGHttpUtil.Method.POST, "https://api.sdkserver.example/uout/email/resetpw", params, callback);
    }

    /**
     * 获取已绑定的邮箱
     */
    void doGetBindEmail(EGNetCallBack callback)
    {
        // Package-private GET that fetches the email bound to the current user; uid and token are
        // included only if a user is logged in.
        EGUtil.log(TAG, "doGetBindEmail .....");
        EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> params = new HashMap<>();
        if (userInfo != null)
        {
            params.put("uid", userInfo.longUid);
            params.put("access_token", userInfo.token);
        }

        handleParamsDeviceId(params);

        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqForEGNetCall(EGHttpUtil.Method.GET, "https://api.sdkserver.example/uout/email/get", params, callback);
    }

    /**
     * 绑定邮箱
     *
     * @param email: to bind E-Mail
     * @param callback
     */
    public void doBindingEmail(String email, EGNetCallBack callback)
    {
        // Binds the given email to the current user with a POST; with no user logged in only
        // email, device_id and sign are sent.
        EGUtil.log(TAG, "doBindingEmail .....");
        EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> params = new HashMap<>();
        if (userInfo != null)
        {
            params.put("uid", userInfo.longUid);
            params.put("access_token", userInfo.token);
        }
        params.put("email", email);
        handleParamsDeviceId(params);

        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);

        doReqForEGNetCall(EGHttpUtil.Method.POST, "https://api.sdkserver.example/uout/email/bind", params, callback);
    }

    // API: /pout/pur_od/google_pur
    public boolean handleGGPayByServer(Purchase p, Activity activity)
    {
        // Verifies a Google Play purchase with the server synchronously: unlike most methods here,
        // it blocks the calling thread until doPost returns, then returns parserGGJson's boolean.
        EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> params = new HashMap<>();

        // The purchase's original JSON and its signature are forwarded unchanged so the server can
        // check them.
        params.put("signed_data", p.getOriginalJson());
        params.put("google_signature", p.getSignature());
        params.put("app_id", EGSDKImpl.getInstance().getAppId());

        if (userInfo != null)
        {
            params.put("uid", userInfo.longUid);
            params.put("access_token", userInfo.token);
        }

        handleParamsDeviceId(params);

        params.put("platform_id", EGSDKImpl.getInstance().CHANNEL_ID);

        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        String result = EGHttpUtil.doPost("https://api.sdkserver.example/pout/pur_od/google_pur", params);
        EGUtil.log(TAG, "handleGGPayByServer .... https://api.sdkserver.example/pout/pur_od/google_pur---->" + result);

        return EGParserJson.parserGGJson(result, activity);
    }

    // API: /uout /param/confirm
    public void doGetSyncCfg(final String platform_id, final String adid, final String appId,
                             final Activity mActivity)
    {
        // Fetches synced configuration in the background. All identifiers come from the arguments
        // instead of EGSDKImpl, so it can run before the SDK holds user state.
        EGTurAsyncTask.runAsyncParallel(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, String> params = new HashMap<>();
                params.put("app_id", appId);
                params.put("platform_id", platform_id);
                // The protocol version is fixed at "1" in every call.
                params.put("version", "1");
                params.put("os", "android");
                params.put("device_id", adid);

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String syncCfgResult = EGHttpUtil.doPost("https://api.sdkserver.example/uout/param/confirm", params);
                EGUtil.log(TAG, "syncCfg https://api.sdkserver.example/uout/param/confirm " + syncCfgResult);

                // There is no callback; any effect of the response comes only from parserSyncCfg
                // working with the passed activity.
                EGParserJson.parserSyncCfg(syncCfgResult, mActivity);
            }
        });
    }

    // API: /pout /google_key/get
    public void doGetGoogleKey(final String platform_id, final String deviceid, final String appId,
                               final Activity mActivity)
    {
        // Fetches a Google key in the background with a signed GET; like doGetSyncCfg, it leaves
        // the outcome to the parser and takes no callback.
        EGTurAsyncTask.runAsyncParallel(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, String> params = new HashMap<>();
                params.put("platform_id", platform_id);
                params.put("device_id", deviceid);
                params.put("app_id", appId);

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String webUrl = EGHttpUtil.pingGetUrl("https://api.sdkserver.example/pout/google_key/get", params);
                String googleKeyResult = EGHttpUtil.doGet(webUrl);
                EGUtil.log(TAG, "syncGetKey " + webUrl + " GoogleKey json " + googleKeyResult);

                EGParserJson.parserGoogleKeyJson(googleKeyResult, mActivity);
            }
        });
    }

    // API: /pout/ one_store/good
    public void getOnestoreGoods(String goods_id, final EGPayMgr.PurchaseCallback callback)
    {
        // Looks up a One Store product in the background and caches it as EGPayMgr.mPurchase.
        EGUtil.log(TAG, "getOnestoreGoods .....");
        // Copied into a final local so the anonymous Runnable can capture it.
        final String goods_id_TMP = goods_id;
        EGTurAsyncTask.runAsyncParallel(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, String> params = new HashMap<>();
                params.put("good_id", goods_id_TMP);

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String getOSGoodsUrl = EGHttpUtil.pingGetUrl("https://api.sdkserver.example/pout/one_store/good", params);
                String result = EGHttpUtil.doGet(getOSGoodsUrl);

                EGUtil.log(TAG, "get1storeGoods https://api.sdkserver.example/pout/one_store/good " + result);

                EGPayMgr.Purchase purchase = EGParserJson.parserPurchaseJson(result);
                // The product is cached only when the code is 0; any other code clears mPurchase,
                // so a failed lookup discards an earlier one. The callback runs after the cache is
                // updated.
                EGPayMgr.getInstance().mPurchase = purchase.code == 0 ? purchase : null;

                if (callback != null)
                    callback.onPurchaseResult(purchase.code, purchase);
            }
        });
    }

    // pout/one_store
    public void handleOSPayByEG(EGNetCallBack callback)
    {
        // Asks the server to confirm a One Store payment, combining the order id from
        // EGPayMgr.mPayInfo with the transaction id and receipt from OnestorePay.mOnePayinfo.
        EGUtil.log(TAG, "handleOSPayByEG .....");
        Map<String, String> info = EGPayMgr.getInstance().mPayInfo;
        // Both maps must be filled before this call; a null map throws at the first get.
        Map<String, String> mOnePayinfo = OnestorePay.getInstance().mOnePayinfo;
        Map<String, String> params = new HashMap<>();
        params.put("order_id", info.get("order_id"));
        params.put("txid", mOnePayinfo.get("txid"));

        // The stored "receipt" is sent under "digital_receipt", and the app id goes out as "appid"
        // rather than "app_id".
        params.put("digital_receipt", mOnePayinfo.get("receipt"));
        params.put("one_store_appid", EGSDKImpl.getInstance().OS_APPID);
        params.put("appid", EGSDKImpl.getInstance().getAppId());

        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqForEGNetCall(EGHttpUtil.Method.POST, "https://api.sdkserver.example/pout/one_store", params, callback);
    }

    void getAdvertiseData(final EGCallback.AdvCallback callback)
    {
        // Package-private background GET for ad data, keyed only by app id, channel and platform;
        // no user fields are sent.
        EGUtil.log(TAG, "getAdvertiseData......");
        EGTurAsyncTask.runAsyncParallel(new Runnable()
        {
            @Override
            public void run()
            {

                EGSDKImpl instance = EGSDKImpl.getInstance();
                final HashMap<String, String> params = new HashMap<>();
                params.put("app_id", instance.getAppId());
                params.put("app_channel", instance.CHANNEL_ID);
                params.put("client_plat", "android");

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String getAdvUrl = EGHttpUtil.pingGetUrl("https://api.sdkserver.example/uout/ad/get", params);

                String result = EGHttpUtil.doGet(getAdvUrl);

                EGUtil.log(TAG, "https://api.sdkserver.example/uout/ad/get " + result);

                // The callback receives advInfo's own code together with the object.
                AdvInfo advInfo = EGParserJson.parseAdvJson(result);
                if (callback != null) {
                    callback.onAdvResult(advInfo.getCode(), advInfo);
                }
            }
        });
    }

    // gameusersdk/activity/gene_url 获取活动页面地址
    void doGetPage(final String jsonString, final EGCallback.ActCallBack callBack)
    {
        // Package-private background POST that asks the server for an activity page URL for the
        // given JSON.
        EGTurAsyncTask.runAsyncParallel(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, String> params = new HashMap<>();
                // The caller's JSON text is sent unchanged as a single "params" value and is
                // signed as that whole string.
                params.put("params", jsonString);
                EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
                // The user token is sent under "token" here, not "access_token", and only while a
                // user is logged in.
                if (userInfo != null)
                {
                    params.put("token", userInfo.token);
                }
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String getResult = EGHttpUtil.doPost("https://api.sdkserver.example/gameusersdk/activity/gene_url",
                        params);
                EGUtil.log(TAG, "https://api.sdkserver.example/gameusersdk/activity/gene_url..." + getResult);

                ActInfo actInfo = EGParserJson.parseActPage(getResult);
                int code = actInfo.getCode();
                String acturl = actInfo.getUrl();
                // Only the code and the URL reach the callback; the rest of ActInfo stays here.
                if (callBack != null)
                {
                    callBack.getActUrl(code, acturl);
                }
            }
        });
    }

    // uout/info/is_bind 查询绑定信息
    public void doGetBindInfo(int accType, EGNetCallBack callback)
    {
        // Asks the server whether the user is bound to a login type; for example accType 2 is sent
        // as auth_type "2". It sends no access token, only uid when a user exists.
        EGUtil.log(TAG, "doGetBindInfo....");
        EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
        Map<String, String> params = new HashMap<>();
        if (userInfo != null)
        {
            params.put("uid", userInfo.longUid);
        }
        params.put("auth_type", String.valueOf(accType));

        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqForEGNetCall(EGHttpUtil.Method.GET, "https://api.sdkserver.example/uout/info/is_bind", params, callback);
    }

    // pout/one_store/check
    public void doCheckOneOderid(final String oderIds, final EGCallback.CheckOneOrderCallback oneOrderCallback)
    {
        // Checks a batch of One Store order ids in the background with a POST.
        EGUtil.log(TAG, "doCheckOneOderid....");

        EGTurAsyncTask.runAsyncParallel(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, String> params = new HashMap<>();
                // All ids travel as one string under "order_ids", in whatever format the caller
                // built.
                params.put("order_ids", oderIds);
                params.put("one_store_app_id", EGSDKImpl.getInstance().OS_APPID);
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String checkResult = EGHttpUtil.doPost("https://api.sdkserver.example/pout/one_store/check", params);
                EGUtil.log(TAG, "https://api.sdkserver.example/pout/one_store/checkget result.." + checkResult);

                // The callback gets the parsed map from order id to a Boolean result, not a status
                // code.
                Map<String, Boolean> checkOrderMap = EGParserJson.parseCheckOrderJson(checkResult);
                EGUtil.log(TAG, "get parsre map.." + checkOrderMap.size());

                if (oneOrderCallback != null)
                {
                    oneOrderCallback.onCheckOsResult(checkOrderMap);
                }
            }
        });
    }

    /**
     * GET /uout/info/cp_uid
     */
    public void doGetUidFromFB(final String fbids, final EGCallback.GetFbCPUidCallback uidCallback)
    {
        // Looks up the CP uids for a set of Facebook ids with a background GET; the callback
        // receives the parsed map only.
        EGUtil.log(TAG, "doGetUidFromFB....");

        EGTurAsyncTask.runAsyncParallel(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, String> params = new HashMap<>();
                params.put("fb_ids", fbids);
                params.put("app_id", EGSDKImpl.getInstance().getAppId());
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String getUrl = EGHttpUtil.pingGetUrl("https://api.sdkserver.example/uout/info/cp_uid", params);
                String checkResult = EGHttpUtil.doGet(getUrl);
                EGUtil.log(TAG, "https://api.sdkserver.example/uout/info/cp_uidget result.." + checkResult);

                Map<String, String> fbUidMap = EGParserJson.parseGetFbCpUid(checkResult);
                EGUtil.log(TAG, "get parsre map.." + fbUidMap.size());

                if (uidCallback != null)
                {
                    uidCallback.onGetUidResult(fbUidMap);
                }
            }
        });
    }


    // 发送验证码
    public void sentCheckYZM(String email, EGNetCallBack callback)
    {
        // Asks the server to send a verification code to the given email; only the email is signed
        // and sent.
        EGUtil.log(TAG, "getCheckYZM email = " + email);
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqForEGNetCall(EGHttpUtil.Method.POST, "https://api.sdkserver.example/uout/auth/send_code", params, callback);
    }

    public void getRelatedType(final EGCallback.RelatTypeCallback callback)
    {
        // Background GET that asks which login type the stored device id is related to.
        EGUtil.log(TAG, "getRelatedType......");
        EGTurAsyncTask.runAsyncParallel(new Runnable()
        {
            @Override
            public void run()
            {
                 HashMap<String, String> params = new HashMap<>();
                // This device id is the value stored in the SDK's file, not the id from
                // LoginMgr.handleDeviceId.
                String android_id = getAndroid();
                params.put("device_id", android_id);
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);
                String relat_url = EGHttpUtil.pingGetUrl("https://api.sdkserver.example/uout/info/relate_type", params);
                String result = EGHttpUtil.doGet(relat_url);
                EGUtil.log(TAG,"https://api.sdkserver.example/uout/info/relate_typeresult--->"+result);
                NetworkResult networkResult = EGParserJson.parserGetResult(result);
                // The text result is converted with EGUtil.str2Int, with -1 as the fallback
                // argument, and passed along with the code.
                int  type = EGUtil.str2Int(networkResult.result,-1);
                if (callback != null)
                {
                    callback.onRelatType(networkResult.code,type);
                }
            }
        });

    }

    /**
     * Reads the device id stored under EGFileUtils.EG_SDK_DEVICEID through the SDK's current
     * activity.
     */
    private String getAndroid()
    {
        Activity context = EGSDKImpl.getInstance().getContext();
        return EGFileUtils.readString(context, EGFileUtils.EG_SDK_DEVICEID);
    }

    /**
     * 获取token
     *
     * @param callback
     */
    public void getTokenDevice(final EGCallback.GetTokenCallback callback)
    {
        // Device login: the map is built on the caller's thread, then doReqEGTokenCall sends it in
        // the background and stores the token on success.
        EGUtil.log(TAG, "getTokenDevice......");
        EGSDKImpl instance = EGSDKImpl.getInstance();
        final HashMap<String, String> params = new HashMap<>();
        handleParamsDeviceId(params);
        String android_id = getAndroid();

        // Two device ids go to the server: device_id from LoginMgr and android_id from the stored
        // file.
        params.put("android_id", android_id);
        params.put("app_id", instance.getAppId());
        params.put("client_plat", "android");
        params.put("phone_model", EGUtil.getLocalInfo());
        params.put("app_channel", instance.CHANNEL_ID);

        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqEGTokenCall("https://api.sdkserver.example/uout/auth/android/device", params, callback);
    }

    /**
     * 根据token获取用户信息
     *
     * @param uid
     * @param token
     * @param callback
     */
    public void getUserInfo(final String uid, final String token, final EGCallback.LoginCallback callback)
    {
        // Loads the user's profile for a uid and token in the background and caches it in
        // EGLoginMgr.mUserInfo.
        EGUtil.log(TAG, "getUserInfo....");
        EGTurAsyncTask.runAsyncParallel(new Runnable()
        {
            @Override
            public void run()
            {
                EGSDKImpl instance = EGSDKImpl.getInstance();
                Map<String, String> params = new HashMap<>();
                handleParamsDeviceId(params);
                params.put("uid", uid);
                params.put("access_token", token);
                params.put("app_id", instance.getAppId());
                params.put("client_plat", "android");
                params.put("phone_model", EGUtil.getLocalInfo());
                params.put("app_channel", instance.CHANNEL_ID);

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);
                String getUserInfoUrl = EGHttpUtil.pingGetUrl("https://api.sdkserver.example/uout/info/get", params);
                String result = EGHttpUtil.doGet(getUserInfoUrl);
                EGUtil.log(TAG, "https://api.sdkserver.example/uout/info/get result = " + result);

                EGUserInfo userInfo = EGParserJson.parserUserinfoJson(result);
                // Only code 0 keeps the profile; any other code clears the cache. This runs before
                // the callback, so the callback already sees the new value.
                EGLoginMgr.getInstance().mUserInfo = userInfo.code == 0 ? userInfo : null;
                if (callback != null)
                    callback.onLoginResult(userInfo.code, userInfo);
            }
        });
    }

    /**
     * 根据账号获取token
     *
     * @param acc
     * @param pwd
     * @param callback
     */
    public void getTokenAccount(final String acc, final String pwd, final EGCallback.GetTokenCallback callback)
    {
        // Account and password login through doReqEGTokenCall; on success the returned token
        // replaces LoginMgr.mTokenInfo.
        EGUtil.log(TAG, "getTokenAccount....");
        EGSDKImpl instance = EGSDKImpl.getInstance();
        Map<String, String> params = new HashMap<>();
        handleParamsDeviceId(params);
        params.put("username", acc);
        params.put("password", pwd);
        params.put("app_id", instance.getAppId());
        params.put("client_plat", "android");
        params.put("phone_model", EGUtil.getLocalInfo());
        params.put("app_channel", instance.CHANNEL_ID);

        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqEGTokenCall("https://api.sdkserver.example/uout/auth/name", params, callback);
    }

    /**
     * 授权登录facebook
     *
     * @param tmpTokenCallback
     */
    public void loginFb(final EGCallback.GetTokenCallback tmpTokenCallback)
    {
        // Clears the cached profile before the Facebook login starts, so the previous user's data
        // is gone whatever the outcome.
        EGLoginMgr.getInstance().mUserInfo = null;
        Fb.getInstance().login(false, new Fb.LoginCallback()
        {
            @Override
            public void onLoginResult(Fb.FbUserInfo info, int result)
            {
                EGUtil.log(TAG, "loginFb result:" + result);
                // Success needs result 0, a non-null info and a non-empty business token. The ids
                // are then read from FbUserInfo's static getters, not from the info instance.
                if (result == 0 && info != null && Fb.FbUserInfo.getBtoken() != null
                        && Fb.FbUserInfo.getBtoken().length() > 0)
                {
                    String uid = Fb.FbUserInfo.getFbId();
                    String bUid = Fb.FbUserInfo.getBtoken();

                    getTokenByFb(uid, bUid, Fb.FbUserInfo.Name, tmpTokenCallback);
                }else {
                    // The callback is called directly here, so callers must pass a non-null one.
                    tmpTokenCallback.onTokenResult(StateCodeUtil.CODE_FAIL,null);
                }
            }
        });
    }

    /**
     * 根据fb登录获取token
     *
     * @param uid
     * @param bUid
     * @param nick_name
     * @param callback
     */
    public void getTokenByFb(String uid, String bUid, String nick_name, EGCallback.GetTokenCallback callback)
    {
        // Exchanges the Facebook id, business id and name for an SDK token through
        // doReqEGTokenCall.
        EGUtil.log(TAG, "getTokenByFb....");
        EGSDKImpl instance = EGSDKImpl.getInstance();
        HashMap<String, String> params = new HashMap<>();
        handleParamsDeviceId(params);
        params.put("facebook_id", uid);
        params.put("fb_business_id", bUid);
        params.put("nickname", nick_name);
        params.put("app_id", instance.getAppId());
        params.put("client_plat", "android");
        params.put("phone_model", EGUtil.getLocalInfo());
        params.put("app_channel", instance.CHANNEL_ID);



        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqEGTokenCall("https://api.sdkserver.example/uout/auth/facebook", params, callback);
    }

    /**
     * 授权登录google
     *
     * @param tmpTokenCallback
     */
    public void loginGp(final EGCallback.GetTokenCallback tmpTokenCallback)
    {
        // Google login: it clears the cached profile, and only a zero result with a non-empty
        // Google id goes on to getTokenByGp. Every other outcome reports CODE_FAIL with a null
        // token.
        EGLoginMgr.getInstance().mUserInfo = null;
        Gp.getInstance().login(false, new Gp.GpLoginCallback()
        {
            @Override
            public void OnLoginResult(Gp.GpUserInfo gpUserInfo, int result)
            {
                if (result == 0 && gpUserInfo != null && gpUserInfo.getId() != null
                        && gpUserInfo.getId().length() > 0)
                {
                    String uid = gpUserInfo.getId();
                    String idtoken = gpUserInfo.getIdtoken();

                    Log.i(TAG, "uid = " + uid);

                    getTokenByGp(uid, idtoken, Gp.GpUserInfo.Name, tmpTokenCallback);
                }else
                    tmpTokenCallback.onTokenResult(StateCodeUtil.CODE_FAIL,null);
            }
        });
    }

    /**
     * 根据gp登录获取token
     *
     * @param google_uid
     * @param id_token
     * @param nick_name
     * @param tokenCallback
     */
    public void getTokenByGp(String google_uid, String id_token, String nick_name, EGCallback.GetTokenCallback tokenCallback)
    {
        // Exchanges the Google user id and display name for an SDK token through doReqEGTokenCall.
        EGUtil.log(TAG, "getTokenByGp....");
        EGSDKImpl instance = EGSDKImpl.getInstance();
        HashMap<String, String> params = new HashMap<>();
        handleParamsDeviceId(params);
        params.put("google_user_id", google_uid);
        params.put("google_nickname", nick_name);
        params.put("app_id", instance.getAppId());
        params.put("client_plat", "android");
        params.put("phone_model", EGUtil.getLocalInfo());
        params.put("app_channel", instance.CHANNEL_ID);

        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqEGTokenCall("https://api.sdkserver.example/uout/auth/google_play", params, tokenCallback);
    }

    /**
     * Package-private background logout. It sends the stored token id and only logs the answer; it
     * does not clear LoginMgr's token or the cached profile.
     */
    void loginout()
    {
        EGUtil.log(TAG, "loginout....");
        EGTurAsyncTask.runAsyncParallel(new Runnable()
        {
            @Override
            public void run()
            {
                HashMap<String, String> params = new HashMap<>();
                TokenInfo tokenInfo = LoginMgr.getInstance().mTokenInfo;
                if (tokenInfo != null)
                {
                    params.put("access_token", tokenInfo.getId());
                }
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String result = EGHttpUtil.doPost("https://api.sdkserver.example/uout/auth/logout", params);
                EGUtil.log(TAG, "https://api.sdkserver.example/uout/auth/logout result = " + result);
            }
        });
    }

    /**
     * 获取设备ID
     *
     * @param callback
     */
    public void getAndroidId(final Activity mActivity, final EGNetCallBack callback)
    {
        // Asks the server to generate a device id with a background GET. The parser is given the
        // activity, and the callback fires only when the parser returns a result.
        EGUtil.log(TAG, "getAndroidId....");
        EGTurAsyncTask.runAsyncParallel(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, String> params = new HashMap<String, String>();
                handleParamsDeviceId(params);

                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);

                String getUrl = EGHttpUtil.pingGetUrl("https://api.sdkserver.example/uout/auth/android_id/gene", params);
                String getAdIdResult = EGHttpUtil.doGet(getUrl);
                EGUtil.log(TAG, "getAdIdUrl https://api.sdkserver.example/uout/auth/android_id/gene " + getAdIdResult);

                NetworkResult networkResult = EGParserJson.parserGetAndroidIdJson(getAdIdResult, mActivity);

                if (callback != null && networkResult != null)
                    callback.onResult(networkResult.code, networkResult);
            }
        });
    }

    /**
     * 注册账号
     *
     * @param username
     * @param pwd
     * @param callback
     */
    public void registAcc(String username, String pwd, EGCallback.GetTokenCallback callback)
    {
        // Registration also goes through doReqEGTokenCall, so a successful register leaves the new
        // token in LoginMgr.mTokenInfo, just like a login.
        EGUtil.log(TAG, "registAcc....");
        EGSDKImpl instance = EGSDKImpl.getInstance();
        HashMap<String, String> params = new HashMap<>();
        handleParamsDeviceId(params);
        params.put("username", username);
        params.put("password", pwd);
        params.put("app_id", instance.getAppId());
        params.put("client_plat", "android");
        params.put("phone_model", EGUtil.getLocalInfo());
        params.put("app_channel", instance.CHANNEL_ID);
        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);

        doReqEGTokenCall("https://api.sdkserver.example/uout/auth/regist", params, callback);
    }

    /**
     * 将已有的账号，绑定到facebook ut帐号上
     *
     * @param tmpNetcallBack
     */
    public void relatedForLoginFb(final EGNetCallBack tmpNetcallBack)
    {
        // Links the current account to Facebook: it runs the Facebook login and, on success, keeps
        // info in LoginMgr.mFbUserInfo before sending the bind request.
        EGLoginMgr.getInstance().mUserInfo = null;
        Fb.getInstance().login(false, new Fb.LoginCallback()
        {
            @Override
            public void onLoginResult(Fb.FbUserInfo info, int result)
            {
                EGUtil.log(TAG, "loginFb result:" + result);
                if (result == 0 && info != null && Fb.FbUserInfo.getBtoken() != null
                        && Fb.FbUserInfo.getBtoken().length() > 0)
                {
                    String fbUid = Fb.FbUserInfo.getFbId();
                    String btoken = Fb.FbUserInfo.getBtoken();

                    LoginMgr.getInstance().mFbUserInfo = info;

                    binding2Fb(fbUid, btoken, Fb.FbUserInfo.Name, tmpNetcallBack);
                } else
                {
                    // On failure the callback gets CODE_FAIL and a null NetworkResult, so callers
                    // must not read fields from it.
                    tmpNetcallBack.onResult(StateCodeUtil.CODE_FAIL, null);
                }
            }
        });
    }

    /**
     * uid and access_token come from the stored LoginMgr token, so an earlier token login is
     * needed for the server to know which account to link.
     */
    private void binding2Fb(String fb_id, String bUid, String nick_name, EGNetCallBack callback)
    {
        EGUtil.log(TAG, "binding2Fb....");
        HashMap<String, String> params = new HashMap<>();
        TokenInfo tokenInfo = LoginMgr.getInstance().mTokenInfo;
        handleParamsDeviceId(params);
        params.put("facebook_id", fb_id);
        params.put("fb_business_id", bUid);
        params.put("nickname", nick_name);

        if (tokenInfo != null)
        {
            params.put("uid", tokenInfo.getUid());
            params.put("access_token", tokenInfo.getId());
        }
        params.put("app_id", EGSDKImpl.getInstance().getAppId());
        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);


        doReqForEGNetCall(EGHttpUtil.Method.POST, "https://api.sdkserver.example/uout/relate/facebook", params, callback);
    }

    /**
     * 将已有的账号，绑定到google ut帐号上
     *
     * @param tmpNetcallBack
     */
    public void relateGoogle(final EGNetCallBack tmpNetcallBack)
    {
        // Links the current account to Google; on success it keeps gpUserInfo in
        // LoginMgr.mGpUserInfo before sending the bind request.
        EGLoginMgr.getInstance().mUserInfo = null;
        Gp.getInstance().login(false, new Gp.GpLoginCallback()
        {
            @Override
            public void OnLoginResult(Gp.GpUserInfo gpUserInfo, int result)
            {
                if (result == 0 && gpUserInfo != null && gpUserInfo.getId() != null
                        && gpUserInfo.getId().length() > 0)
                {
                    String uid = gpUserInfo.getId();
                    String idtoken = gpUserInfo.getIdtoken();

                    LoginMgr.getInstance().mGpUserInfo = gpUserInfo;

                    Log.i(TAG, "uid = " + uid);

                    bind2Google(uid, idtoken, Gp.GpUserInfo.Name, tmpNetcallBack);
                } else
                {
                    tmpNetcallBack.onResult(StateCodeUtil.CODE_FAIL, null);
                }
            }
        });
    }

    /**
     * POSTs the Google id and name together with the stored token's uid and id to bind them;
     * without a stored token no uid or access_token is sent.
     */
    private void bind2Google(String uid, String idtoken, String nick_name, EGNetCallBack netcallBack)
    {
        EGUtil.log(TAG, "bind2Google.....");
        EGSDKImpl.getInstance();
        TokenInfo tokenInfo = LoginMgr.getInstance().mTokenInfo;
        Map<String, String> params = new HashMap<>();

        params.put("google_user_id", uid);
        params.put("google_nickname", nick_name);

        if (tokenInfo != null)
        {
            params.put("uid", tokenInfo.getUid());
            params.put("access_token", tokenInfo.getId());
        }

        handleParamsDeviceId(params);
        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);

        doReqForEGNetCall(EGHttpUtil.Method.POST, "https://api.sdkserver.example/uout/relate/google_play", params, netcallBack);
    }

    /**
     * 将已有的账号，绑定到ut帐号上
     *
     * @param acc
     * @param pwd
     * @param callback
     */
    public void bind2Account(String acc, String pwd, EGNetCallBack callback)
    {
        // Links a username and password to the account that owns the stored LoginMgr token.
        EGUtil.log(TAG, "bind2Account....");
        EGSDKImpl.getInstance();
        Map<String, String> params = new HashMap<>();
        TokenInfo tokenInfo = LoginMgr.getInstance().mTokenInfo;
        params.put("username", acc);
        params.put("password", pwd);

        if (tokenInfo != null)
        {
            params.put("uid", tokenInfo.getUid());
            params.put("access_token", tokenInfo.getId());
        }

        handleParamsDeviceId(params);

        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqForEGNetCall(EGHttpUtil.Method.POST, "https://api.sdkserver.example/uout/relate/name", params, callback);
    }

    /**
     * Adds device_id only when LoginMgr.handleDeviceId returns non-null. When it is absent, the
     * key is missing from both the request and the sign.
     */
    private void handleParamsDeviceId(Map<String, String> params)
    {
        String advId = LoginMgr.getInstance().handleDeviceId();
        if (advId != null)
            params.put("device_id", advId);
    }


    /**
     * 提交异常log
     *
     * @param log
     */
    public void doUpdateLog(String log)
    {
        // Fire-and-forget error log upload: the null callback means doReqForEGNetCall parses the
        // response but reports it to no one.
        HashMap<String, String> params = new HashMap<>();
        params.put("log", log);

        String sign = EGUtil.getMd5Sign(params);
        params.put("sign", sign);
        doReqForEGNetCall(EGHttpUtil.Method.POST, "https://api.sdkserver.example/uout/cp/log", params, null);
    }

    /**
     * Package-private background POST that asks the server to reset the stored device id; the
     * response is only logged.
     */
    void resetDevice()
    {
        EGUtil.log(TAG, "resetDevice.... ");
        EGTurAsyncTask.runAsyncParallel(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, String> params = new HashMap<>();
                String android_id = getAndroid();
                params.put("device_id", android_id);
                String sign = EGUtil.getMd5Sign(params);
                params.put("sign", sign);
                String getResult = EGHttpUtil.doPost("https://api.sdkserver.example/uout/test/device/reset", params);
                EGUtil.log(TAG, "resetDevice https://api.sdkserver.example/uout/test/device/reset " + getResult);
            }
        });

    }
}
