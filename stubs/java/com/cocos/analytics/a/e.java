// Stand-in for the Cocos Analytics SDK's heartbeat event: the app's package name and version.
package com.cocos.analytics.a;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class e extends c {
    public e(Context context) {
        super("heartbeat", params(context));
    }

    private static JSONObject params(Context context) {
        JSONObject p = new JSONObject();
        try {
            p.put("packageName", context.getPackageName());
            p.put("versionName", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (JSONException | PackageManager.NameNotFoundException ex) {
            com.cocos.analytics.c.b.a(ex);
        }
        return p;
    }
}
