package com.rensara.sdk.bean;

import org.json.JSONArray;

import java.util.List;

/**
 * Answer of the advertisement request: server code, the "ads" array and the ad ids.
 */
public class AdvInfo {

    private int code;
    private JSONArray jsonArray;
    private List<String> idList;

    /**
     * Resets every field (the name is the one callers use).
     */
    public void clrea() {
        // Returns the object to the state of a new instance, so getJsonArray and getIdList give
        // null until set again.
        code = 0;
        jsonArray = null;
        idList = null;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public List<String> getIdList() {
        return idList;
    }

    public void setIdList(List<String> idList) {
        this.idList = idList;
    }
}
