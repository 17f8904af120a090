// Stand-in for the Cocos Analytics SDK's event: a name, the time it was made and its parameters;
// b() gives the event's JSON record.
package com.cocos.analytics.a;

import org.json.JSONException;
import org.json.JSONObject;

public class c {
    private final String mName;
    private final long mTime;
    private final JSONObject mParams;

    public c(String name, JSONObject params) {
        mName = name;
        mTime = System.currentTimeMillis();
        mParams = params == null ? new JSONObject() : params;
    }

    public JSONObject b() {
        JSONObject o = new JSONObject();
        try {
            o.put("name", mName);
            o.put("time", mTime);
            o.put("params", mParams);
        } catch (JSONException e) {
            com.cocos.analytics.c.b.a(e);
        }
        return o;
    }
}
