/*
 * Turns the JSON text of network responses into SDK result holders (NetworkResult, EGUserInfo,
 * Purchase, AdvInfo, ActInfo, TokenInfo, friend lists and maps), and builds JSON array or object
 * strings for outgoing requests. Most parsers share one flow: the literal "Disconnet" becomes a
 * no-network result, otherwise the body is parsed, "code" is turned into an int with -1 as the
 * fallback, and "result" is read only when that code is 0. Many parsers also write into shared
 * state as they go: NetWorkMgr.egpoint, the EGPayMgr pay map, OnestorePay's pay info, Fb's id
 * list, saved preferences and the device-id file. Callers read those side effects later, so the
 * order of parsing matters to them.
 */
package com.rensara.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.rensara.sdk.bean.ActInfo;
import com.rensara.sdk.bean.AdvInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.TokenInfo;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGPayMgr.Purchase;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.mgr.NetWorkMgr.NetworkResult;
import com.rensara.sdk.pay.os.OnestorePay;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.facebook.FriendsInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析网络请求结果
 *
 */
public class EGParserJson {
	/**
	 * Log tag passed to every EGUtil.log call in this class.
	 */
	private static String TAG = "EGParserJson";

	/**
	 * Null input gives serverErr and "Disconnet" gives networkErr. On code 0 the keys egPoint,
	 * price, times, relate_type and binded are checked in that order, and each one present
	 * overwrites result, so the last one wins. For example, a result of
	 * {"egPoint":"100","times":"3"} returns "3", while NetWorkMgr.egpoint still holds "100".
	 */
	public static NetworkResult parserGetResult(String getResult) {
		NetworkResult networkResult = new NetworkResult();
		if (getResult == null) {
			networkResult.serverErr();
		} else if ("Disconnet".equals(getResult)) {
			networkResult.networkErr();
		} else {
			try {
				JSONObject json = new JSONObject(getResult);

				// getString throws when "code" is absent, which ends in the catch as serverErr.
				String code = json.getString("code");
				int errCode = EGUtil.str2Int(code, -1);
				networkResult.code = errCode;

				if (errCode == 0) {
					// A success with no "result" object returns code 0 and leaves result unset.
					if (json.has("result")) {
						JSONObject result = json.getJSONObject("result");
						if (result.has("egPoint")) {
							networkResult.result = result.getString("egPoint");
							// Stored statically so other code can read the point balance without
							// this return value.
							NetWorkMgr.egpoint =  networkResult.result;
						}
						if(result.has("price")){
							networkResult.result = result.getString("price");
							// Kept in the payment manager's map under "server_price" as well as
							// returned.
							EGPayMgr.getInstance().mPayInfo.put("server_price",networkResult.result);
						}
						if(result.has("times")){
							networkResult.result = result.getString("times");
						}
						if(result.has("relate_type")){
							networkResult.result = result.getString("relate_type");
						}
						if(result.has("binded")){
							networkResult.result = result.getString("binded");
						}
					}
				} else {
					// For a nonzero code the server's "reason" text becomes the result. If
					// "reason" is missing, the catch turns the response into serverErr.
					networkResult.result = json.getString("reason");
				}
			} catch (Exception e) {
				// Catches Exception, so malformed JSON, missing keys and wrong types all end as
				// serverErr.
				networkResult.serverErr();
			}
		}
		return networkResult;
	}
	
	/**
	 * Same flow as parserGetResult for POST responses. Of orderId, review and uid, the last key
	 * present in "result" sets the returned value.
	 */
	public static NetworkResult parserPostJson(String postResult) {
		NetworkResult networkResult = new NetworkResult();
		if (postResult == null) {
			networkResult.serverErr();
		} else if ("Disconnet".equals(postResult)) {
			networkResult.networkErr();
		} else {
			try {
				JSONObject json = new JSONObject(postResult);

				String code = json.getString("code");
				int errCode = EGUtil.str2Int(code, -1);
				networkResult.code = errCode;

				if (errCode == 0) {
					if (json.has("result")) {
						JSONObject result = json.getJSONObject("result");
						if(result.has("orderId"))
							networkResult.result = result.getString("orderId");
						
						if(result.has("review"))
							networkResult.result = result.getString("review");
						
						if(result.has("uid"))
							networkResult.result = result.getString("uid");
					}
				} else {
					networkResult.result = json.getString("reason");
				}
			} catch (Exception e) {
				networkResult.serverErr();
			}
		}
		return networkResult;
	}
	/**
	 * Unlike the other parsers, null or empty input here is reported as networkErr. "Disconnet" is
	 * not special-cased, so it fails JSON parsing and becomes serverErr.
	 */
	public static NetworkResult parserGetAndroidIdJson(String getAndroidresult,Activity mActivity) {
		NetworkResult networkResult = new NetworkResult();
		if (getAndroidresult == null || "".equals(getAndroidresult)) {
			networkResult.networkErr();
		} else {
			try {
				JSONObject json = new JSONObject(getAndroidresult);
				String code = json.getString("code");
				int errCode = EGUtil.str2Int(code, -1);
				networkResult.code = errCode;
				if (errCode != 0) {
					EGUtil.log(TAG, "get andoid code " + code);
					networkResult.result = json.getString("reason");
				} else {
					JSONObject result = json.getJSONObject("result");
					// getString throws if android_id is absent. An empty id returns code 0 with no
					// result and saves nothing.
					String android_id = result.getString("android_id");
					if (android_id == null || android_id.length() <= 0) {
					} else {
						// The id is written to the device-id file before it is returned, so later
						// reads find it even if the caller ignores the result.
						EGFileUtils.saveString(mActivity,EGFileUtils.EG_SDK_DEVICEID,android_id);
						networkResult.result = android_id;
					}
				}
			} catch (Exception e) {
				networkResult.serverErr();
			}
		}
		return networkResult;
		}
	/**
	 * Returns nothing. Its only effect is saving the "googleKey" config entry when the code is 0
	 * and the key is non-empty.
	 */
	public static void parserGoogleKeyJson(String googleKeyResult,Activity mActivity) {
		try {
			JSONObject obj = new JSONObject(googleKeyResult);
			String code = obj.getString("code");
			
			// Integer.valueOf throws NumberFormatException on a non-numeric code, and the catch
			// below handles it as a failure.
			int getCode = Integer.valueOf(code);

			if (getCode == 0) {
				JSONObject result = obj.getJSONObject("result");
				String key = result.getString("key");
				if (TextUtils.isEmpty(key)) {
				} else {
					EGPreference.saveCfg(mActivity, "googleKey", key);
				}
			} else {
				EGUtil.log(TAG, "google key get fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
			EGUtil.log(TAG, "google key get fail");
		}
	}

	/**
	 * Copies each server parameter pair into saved config. getInt accepts the code as a JSON
	 * number or a numeric string.
	 */
	public static void parserSyncCfg(String syncCfgResult,Activity mActivity) {
		try {
			JSONObject json = new JSONObject(syncCfgResult);

			int code = json.getInt("code");
			if (code != 0) {
				EGUtil.log(TAG, "parseCfg code " + code);
			} else {
				JSONObject result = json.getJSONObject("result");
				JSONArray pairs = result.getJSONArray("paramInfoList");

				if (pairs == null || pairs.length() <= 0) {
					EGUtil.log(TAG, "parseCfg pairs null");
				} else {
					int len = pairs.length();
					// Pairs are saved one by one, so an exception at pair n stops the loop
					// silently while pairs 0..n-1 stay saved.
					for (int index = 0 ;  index < len; ++index) {
						JSONObject pair = pairs.getJSONObject(index);
						String key = pair.getString("paramKey");
						// Values arrive URL-encoded. For example "a%20b" is saved as "a b".
						String value = URLDecoder.decode(pair.getString("paramValue"), "UTF-8");

						// Pairs whose key or value is empty after decoding are skipped rather than
						// saved.
						if (key == null || value == null ||
								key.length() <= 0 || value.length() <= 0) {
						} else {
							EGPreference.saveCfg(mActivity, key, value);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 解析网络请求返回的登录信息
	 */
	public static EGUserInfo parserLoginJson(String postResult) {
		// clear() runs first so every path starts from a blank holder.
		EGUserInfo info = new EGUserInfo();
		info.clear();
		if ("Disconnet".equals(postResult)) {
			// Only "Disconnet" is matched before parsing. Anything else, including a non-JSON
			// body, goes to the try block.
			info.code = StateCodeUtil.NO_NETWORK;
		}else {
			try {
				JSONObject json = new JSONObject(postResult);
				String code = json.getString("code");
				int errCode = EGUtil.str2Int(code, -1);
				info.code = errCode;
				if (errCode == 0) {
					JSONObject result = json.getJSONObject("result");
					// Every userinfo field read with getString below is required; if one is
					// missing the catch clears the info and sets SERVER_ERROR. Only username is
					// optional.
					JSONObject userInfo = result.getJSONObject("userinfo");
					String isBindEmail = userInfo.getString("isBindEmail");
					String isBindEgAccount = userInfo
							.getString("isBindEgAccount");
					String isRegistEvent = userInfo
							.getString("isRegistEvent");
					String isVisitor = userInfo.getString("isVisitor");
					String shortUid = userInfo.getString("shortUid");
					String uid = userInfo.getString("uid");
					String username = null;

					if (userInfo.has("username")) {
						username = userInfo.getString("username");
					}
					String token = userInfo.getString("accessToken");

					// An empty shortUid leaves code 0 but fills no user fields, so callers have to
					// check uid as well as code.
					if (shortUid == null || shortUid.length() <= 0) {
					} else {
						// An empty username is stored as null, so account is either null or
						// non-empty.
						if (TextUtils.isEmpty(username)) {
							username = null;
						}
						info.account = username;
						info.longUid = uid;
						info.uid = shortUid;
						info.token = token;							
						// Each flag is true only for the exact string "1". "0", "true" or any
						// other value gives false.
						info.emailBound = isBindEmail == null ? false
								: isBindEmail.contentEquals("1");
						info.accountBound = isBindEgAccount == null ? false
								: isBindEgAccount.contentEquals("1");
						info.isRegistEvent = isRegistEvent == null ? false
								: isRegistEvent.contentEquals("1");
						info.isVisitor = isVisitor == null ? false
								: isVisitor.contentEquals("1");
					}
				} 
			} catch (Exception e) {
				// The code is set after clear() so that clear() cannot overwrite SERVER_ERROR.
				info.clear();
				info.code = StateCodeUtil.SERVER_ERROR;
			}
		}
		return info;
	}

	/**
	 * Reads the product mapping in result.oneStoreGood: egGoodsId goes to mEGGoodsId,
	 * oneStoreGoodsId to mPID and oneStoreGoodsTitle to mPName. All three keys are required.
	 */
	public static Purchase parserPurchaseJson(String getResult) {
		Purchase purchase = new Purchase();
		purchase.clear();
		if ("Disconnet".equals(getResult)) {
			purchase.code = StateCodeUtil.NO_NETWORK;
		}else {
		
			try {
				JSONObject json = new JSONObject(getResult);
				String code = json.getString("code");
				int errCode = EGUtil.str2Int(code, -1);
				purchase.code = errCode;
				if (errCode == 0) {
					JSONObject result = json.getJSONObject("result");
					JSONObject oneStoreGood = result.getJSONObject("oneStoreGood");
					String egGoodsId = oneStoreGood.getString("egGoodsId");
					String osGoodsId = oneStoreGood.getString("oneStoreGoodsId");
					String osGoodsName = oneStoreGood.getString("oneStoreGoodsTitle");
					purchase.mEGGoodsId = egGoodsId;
					purchase.mPID = osGoodsId;
					purchase.mPName = osGoodsName;
				} 
			} catch (Exception e) {
				purchase.clear();
				purchase.code = StateCodeUtil.SERVER_ERROR;
			}
		}
		return purchase;
	}


	

	/**
	 * Unlike the other parsers, "code" sits inside "result" and is compared as the string "0000".
	 */
	public static Map<String, String> parseOSResponse(String postResult){
		Map<String, String> onePayinfo = new HashMap<String, String>();
		try {
				JSONObject json = new JSONObject(postResult);
				if(json.has("result")){
					JSONObject result = json.getJSONObject("result");
					String code = result.getString("code");
					// txid and receipt are only taken on "0000". code is stored for any code, so
					// callers can tell a failed payment from a body with no "result".
					if(code.equals("0000")){
						if(result.has("txid")){
							 String txid = result.getString("txid");
							 onePayinfo.put("txid", txid);
							 EGUtil.log(TAG , "onePayinfo txid:  "+ txid);
						}
						if(result.has("receipt")){
							 String receipt = result.getString("receipt");
							 onePayinfo.put("receipt", receipt);
							 EGUtil.log(TAG , "onePayinfo receipt:  "+ receipt);
						}
					}
					onePayinfo.put("code", code);
					
					
				} 
			// Set even when the map is empty because "result" was absent. When parsing throws,
			// this line is skipped and the previous value stays, but the partly built map is still
			// returned.
			OnestorePay.getInstance().mOnePayinfo = onePayinfo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return onePayinfo;
	}

	/**
	 * Returns true only for code 0. Any other code shows a toast with the text mapped from that
	 * code. Empty input and unparsable JSON return false without a toast.
	 */
	public static boolean parserGGJson(String result,Activity activity) {
		boolean ret = false;
		if(result == null||result.equals("")||TextUtils.isEmpty(result))
			return ret;
		
		try {
			JSONObject json = new JSONObject(result);
			int code = EGUtil.str2Int(json.getString("code"), -1);

			if (code == 0) {
				ret = true;
				
			} else {
				UiUtil.showToast(activity,StateCodeUtil.getStringByCode(activity, code));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return ret;
	}
	
	/**
	 * The code from the response is stored, but "result" and "ads" are read whatever the code is.
	 * A failure response without them throws, and the info ends cleared with SERVER_ERROR.
	 */
	public static AdvInfo parseAdvJson(String result){
        AdvInfo advInfo = new AdvInfo();
        List<String> advIdList = new ArrayList<String>();
        advInfo.clrea();
        if(result == null){
        	advInfo.setCode(StateCodeUtil.SERVER_ERROR);
        }else if ("Disconnet".equals(result)) {
        	advInfo.setCode(StateCodeUtil.NO_NETWORK);
        }else{
        	try{
        		JSONObject object = new JSONObject(result);
        		String resultCode = object.getString("code");
        		int code = EGUtil.str2Int(resultCode, -1);
        		advInfo.setCode(code);
        		JSONObject resultObject = object.getJSONObject("result");
        		JSONArray adsJArray = resultObject.getJSONArray("ads");
        		// The raw ads array is kept for jsonForm, and the ids are collected in array
        		// order. A missing "id" in any ad sends the whole parse to the catch.
        		advInfo.setJsonArray(adsJArray);
        		for (int i = 0; i < adsJArray.length(); i++) {
                    JSONObject adObject = adsJArray.getJSONObject(i);
                    String id = adObject.getString("id");
                    advIdList.add(id);
                }
        		advInfo.setIdList(advIdList);
        	} catch (JSONException e) {
        		e.printStackTrace();
        		advInfo.clrea();
        		advInfo.setCode(StateCodeUtil.SERVER_ERROR);
        	}
        }
        return advInfo;
    }

    /**
     * Builds a two-element array: the stored ads array, then the keys of idKey, with values
     * ignored. For example ads [{"id":"a"}] and idKey {"x":"1"} give [[{"id":"a"}],["x"]]. Key
     * order follows the map's iteration order.
     */
    public static String jsonForm(AdvInfo advInfo, Map<String,String> idKey){
        JSONArray array = new JSONArray();
        array.put(advInfo.getJsonArray());
        EGUtil.log(TAG, "advInfo.getJsonArray()..." + advInfo.getJsonArray());

        JSONArray keyArray = new JSONArray();
        Set<String> set = idKey.keySet();
        for(String key : set){
            keyArray.put(key);
        }
        array.put(keyArray);
        EGUtil.log(TAG, "jsonForm..." + array.toString());
        return array.toString();
    }

    /**
     * Serializes only the map's keys. For example {"o1":"v1","o2":"v2"} gives ["o1","o2"] in the
     * map's iteration order.
     */
    public static String jsonFromOrderId(Map<String,String> map){
        JSONArray arrry = new JSONArray();
        Set<String> set = map.keySet();
        for(String str : set){
            arrry.put(str);
        }
        EGUtil.log(TAG, "jsonFromOrderId..." + arrry.toString());
        return arrry.toString();
    }

    /**
     * Returns an empty map for "Disconnet", null, empty input, a nonzero code or a parse error.
     * Callers cannot tell these apart from "no orders".
     */
    public static Map<String,Boolean> parseCheckOrderJson(String postResult){
        Map<String,Boolean> retMap = new HashMap<String, Boolean>();
        if("Disconnet".equals(postResult)
        		|| postResult == null
        		|| "".equals(postResult)
        		|| TextUtils.isEmpty(postResult))
        	return retMap;
        
        int errocode = -1;
        try {
            JSONObject json = new JSONObject(postResult);
            String code = json.getString("code");
            errocode = EGUtil.str2Int(code, -1);
            if(errocode == 0){
                JSONObject result = json.getJSONObject("result");
                JSONObject order = result.getJSONObject("order_status");
                if(order != null){
                    Iterator<String> iterator = order.keys();
                    while(iterator.hasNext()){
                        String key = iterator.next();
                        String value  = order.getString(key);
                        // An order counts as done only when its status text is "50". For example
                        // {"A":"50","B":"10"} gives A=true and B=false.
                        retMap.put(key,value == null ? false : "50".equals(value));
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retMap;
    }

    /**
     * Returns summary.total_count, or -1 for null input, a missing summary or a parse error.
     */
    public static int parseFbFriendsCount(String result){
        int count = -1;
        if(result == null)
            return count;
        try {
            JSONObject object = new JSONObject(result);
            if(object.has("summary")){
                JSONObject summary = object.getJSONObject("summary");
                count = summary.getInt("total_count");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Failure is signalled in the list itself: a FriendsInfo with fbId "-1" is inserted at index
     * 0. Callers have to check the first element.
     */
    public static List<FriendsInfo> parseFbInvitableFriend(String result, boolean isInstall){
        List<FriendsInfo> friendsList = new ArrayList<FriendsInfo>();
        FriendsInfo errorFriendsInfo = new FriendsInfo();
        if(result == null){
            errorFriendsInfo.setFbId("-1");
            friendsList.add(0,errorFriendsInfo);
            return friendsList;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Accepts either a wrapper holding "invitable_friends" or the friends object itself.
            if(jsonObject.has("invitable_friends")){

                JSONObject objects = jsonObject.getJSONObject("invitable_friends");
                parseFriInstall(isInstall, friendsList, errorFriendsInfo, objects);

            }else{
                parseFriInstall(isInstall, friendsList, errorFriendsInfo, jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // If an exception happens partway through the data array, friends already added stay
            // in the list, and the "-1" marker is placed in front of them.
            errorFriendsInfo.setFbId("-1");
            friendsList.add(0,errorFriendsInfo);
        }
        return friendsList;
    }

    /**
     * A missing "data" array adds the "-1" marker. An empty "data" array adds nothing and no
     * marker, so the caller receives an empty list.
     */
    private static void parseFriInstall(boolean isInstall, List<FriendsInfo> friendsList
            , FriendsInfo errorFriendsInfo, JSONObject objects) throws JSONException {
        if(objects.has("data")){
            JSONArray data = objects.getJSONArray("data");
            if(data != null){
                parseFriendsData(friendsList, data, isInstall);
            }
        }else{
            errorFriendsInfo.setFbId("-1");
            friendsList.add(0,errorFriendsInfo);
        }
    }

    private static void parseFriendsData(List<FriendsInfo> friendsList, JSONArray data, boolean isInstall)
            throws JSONException {
        int length = data.length();
        if(length > 0){
            for(int i = 0 ; i < length; i++){
                FriendsInfo friendsInfo = new FriendsInfo();
                JSONObject object = data.getJSONObject(i);
                // Each friend must have id, name and picture.data.url. The first entry missing any
                // of them throws, and the caller adds the error marker.
                String id = object.getString("id");
                String name = object.getString("name");
                JSONObject picture = object.getJSONObject("picture");
                JSONObject jsonData = picture.getJSONObject("data");
                String url = jsonData.getString("url");
                friendsInfo.setFbId(id);
                friendsInfo.setFbNickName(name);
                friendsInfo.setPictureUrl(url);
                friendsInfo.setInstallApp(isInstall);
                friendsList.add(friendsInfo);
                // Installed friends' ids are also appended to Fb's shared fb_ids on every call, so
                // repeated parses append them again.
                if(isInstall)
                    Fb.getInstance().fb_ids.add(id);
            }
        }
    }

    /**
     * Turns the id list into a JSON array string, keeping list order. For example ["1","2"] gives
     * ["1","2"].
     */
    public static String jsonFromFbId(List<String> fbIds){
        JSONArray array = new JSONArray();
        for(String fbid : fbIds){
            array.put(fbid);
        }
        EGUtil.log(TAG, "jsonFromFbId..." + array.toString());
        return array.toString();
    }

    /**
     * Returns a map from Facebook id to the game's uid, taken from result.fbIdMapCpUid. The map is
     * empty for "Disconnet", empty input, a nonzero code or a parse error.
     */
    public static Map<String,String> parseGetFbCpUid(String postResult){
        Map<String,String> uidMap = new HashMap<String, String>();
        if("Disconnet".equals(postResult)
                || postResult == null
                || "".equals(postResult)
                || TextUtils.isEmpty(postResult))
            return uidMap;

        int errCode = -1;
        try {
            JSONObject json = new JSONObject(postResult);
            String code = json.getString("code");
            errCode = EGUtil.str2Int(code, -1);
            if(errCode == 0){
                JSONObject result = json.getJSONObject("result");
                JSONObject fbIdMapCpUid = result.getJSONObject("fbIdMapCpUid");
                if(fbIdMapCpUid != null){
                    Iterator<String> iterator = fbIdMapCpUid.keys();
                    while(iterator.hasNext()){
                        String key = iterator.next();
                        uidMap.put(key, fbIdMapCpUid.getString(key));
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uidMap;
    }

    public static ActInfo parseActPage(String postResult){

        ActInfo actInfo = new ActInfo();

        // "Disconnet" is checked before null, so null gives SERVER_ERROR and not NO_NETWORK.
        if ("Disconnet".equals(postResult)) {
            actInfo.setCode(StateCodeUtil.NO_NETWORK);
        }else if(postResult == null){
            actInfo.setCode(StateCodeUtil.SERVER_ERROR);
        }else{
            try {
                JSONObject json = new JSONObject(postResult);
                String code = json.getString("code");
                int errCode = EGUtil.str2Int(code, -1);
                actInfo.setCode(errCode);
                if(errCode == 0){
                    JSONObject result = json.getJSONObject("result");
                    // On code 0 without "finalUrl", the code is 0 and no url is set.
                    if(result.has("finalUrl")){
                        actInfo.setUrl(result.getString("finalUrl"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                actInfo.setCode(StateCodeUtil.SERVER_ERROR);
            }
        }
        return actInfo;

    }

    /**
     * Copies each map entry into one JSON object. An entry whose put throws JSONException is
     * skipped, and the other entries are kept.
     */
    public static String parseMapJSON(Map<String,Object> params){
        JSONObject jsonObject = new JSONObject();
        Set<String> keyset = params.keySet();
        for(String s : keyset){
            try {
                jsonObject.put(s,params.get(s));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    public static TokenInfo parseTokenJson(String result){
        TokenInfo tokenInfo = new TokenInfo();

        // Null or empty input returns a fresh TokenInfo with no code set, unlike "Disconnet",
        // which sets NO_NETWORK.
        if(result == null || TextUtils.isEmpty(result) || "".equals(result))
            return tokenInfo;

        if("Disconnet".equals(result)){
            tokenInfo.setCode(StateCodeUtil.NO_NETWORK);
            return tokenInfo;
        }else{
            try {
                JSONObject object = new JSONObject(result);
                // getInt accepts a numeric string or number for the code. The code is stored
                // before the token fields, so it remains if those fields fail.
                int code = object.getInt("code");
                tokenInfo.setCode(code);
                if(code == 0){
                    JSONObject resultObject = object.getJSONObject("result");
                    JSONObject tokenJo = resultObject.getJSONObject("access_token");
                    String expireTime = tokenJo.getString("expireTime");
                    String token = tokenJo.getString("id");
                    String uid = tokenJo.getString("uid");

                    String deviceId = tokenJo.getString("deviceId");
                    String createTime = tokenJo.getString("createTime");

                    tokenInfo.setId(token);
                    // createTime and expireTime arrive as strings. A non-numeric value makes
                    // Long.parseLong throw NumberFormatException, which this JSONException catch
                    // does not handle, so it reaches the caller.
                    tokenInfo.setCreateTime(Long.parseLong(createTime));
                    tokenInfo.setExpireTime(Long.parseLong(expireTime));
                    tokenInfo.setDeviceId(deviceId);
                    tokenInfo.setUid(uid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                tokenInfo.clear();
                EGUtil.log(TAG, "get token fail...");
            }
        }

        return tokenInfo;
    }

	/**
	 * Null input returns a cleared info with no code assigned. "Disconnet" sets NO_NETWORK.
	 */
	public static EGUserInfo parserUserinfoJson(String postResult) {
		EGUserInfo info = new EGUserInfo();
		info.clear();
		if (postResult == null) {
		} else if ("Disconnet".equals(postResult)) {
			info.code = StateCodeUtil.NO_NETWORK;
		} else {
			try {
				JSONObject json = new JSONObject(postResult);
				String code = json.getString("code");
				int errCode = EGUtil.str2Int(code, -1);
				info.code = errCode;
				if (errCode == 0) {
					JSONObject result = json.getJSONObject("result");
					JSONObject userInfo = result.getJSONObject("userinfo");
					// cpUid, uid, bindEg and bindEmail are required, and showName is optional. On
					// a parse failure the catch only clears the info and sets no SERVER_ERROR
					// code, unlike parserLoginJson.
					String cpUid = userInfo.getString("cpUid");
					String uid = userInfo.getString("uid");
					String showName = null;
					String bindEg = userInfo.getString("bindEg");
					String bindEmail = userInfo.getString("bindEmail");
					if (userInfo.has("showName")) {
						showName = userInfo.getString("showName");
					}
					info.longUid = uid;
					// Field mapping differs from parserLoginJson: cpUid goes to uid and uid to
					// longUid, and showName goes to account without turning an empty name into
					// null.
					info.uid = cpUid;
					info.account = showName;
					info.accountBound = bindEg == null ? false : bindEg.contentEquals("1");
					info.emailBound = bindEmail == null ? false : bindEmail.contentEquals("1");
				}
			} catch (Exception e) {
				info.clear();
			}
		}
		return info;
	}


}
