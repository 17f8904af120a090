/*
 * Turns raw POST response text into a NetworkResult and flattens the retry backlog into the JSON
 * array sent by batch upload.
 */
package com.rensara.event;

import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventParesJson {

    public static NetWorkMgr.NetworkResult parserPostJson(String result) {
        NetWorkMgr.NetworkResult rest = new NetWorkMgr.NetworkResult();
        // A null reply maps to serverErr and the exact text "Disconnet" to networkErr, before any
        // JSON parsing.
        if (result == null) {
            rest.serverErr();
        } else if ("Disconnet".equals(result)) {
            rest.networkErr();
        } else {
            try {
                JSONObject jsonObj = new JSONObject(result);
                // A non-numeric code becomes -1 and takes the failure branch.
                rest.code = EGUtil.str2Int(jsonObj.getString("code"), -1);
                if (rest.code == 0) {
                    if (jsonObj.has("result")) {
                        JSONObject resultObj = jsonObj.getJSONObject("result");
                        if (resultObj.has("gene_id")) {
                            rest.result = resultObj.getString("gene_id");
                        }
                    }
                } else {
                    rest.result = jsonObj.getString("reason");
                }
            } catch (Exception e) {
                rest.serverErr();
            }
        }
        return rest;
    }

    public static String jsonFromEvents(Map<String, Set<String>> mapEvents) {
        JSONArray array = new JSONArray();
        Set<String> keys = mapEvents.keySet();
        String result = null;
        try {
            for (String key : keys) {
                Set<String> eventSets = mapEvents.get(key);
                // There is one object per stored time: {"42":{"100","105"}} gives
                // [{"key":"42","time":"100"},{"key":"42","time":"105"}], in set iteration order
                // rather than time order.
                for (String evTime : eventSets) {
                    JSONObject object = new JSONObject();
                    object.put("key", key);
                    object.put("time", evTime);
                    array.put(object);
                }
            }
            result = array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
