// Stand-in for the Facebook SDK's GraphRequest, /me only: answers at once with the requested fields
// ("fields" parameter; id and name by default) of the access token's user: id, name,
// token_for_business. Without an access token it answers null.

package com.facebook;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers /me from the access token's own fields, without any Graph API call.
 */
public class GraphRequest {

    private static final String TAG = "GraphRequest";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the Facebook SDK's background request, the callback runs synchronously on the calling
     * thread.
     */
    public void executeAsync() {
        JSONObject me = null;
        if (accessToken != null) {
            try {
                me = new JSONObject();
                for (String field : parameters.getString("fields", "id,name").split(",")) {
                    field = field.trim();
                    if ("id".equals(field)) {
                        me.put(field, accessToken.getUserId());
                    } else if ("name".equals(field)) {
                        me.put(field, accessToken.userName);
                    } else if ("token_for_business".equals(field)) {
                        me.put(field, accessToken.businessToken);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "me", e);
                me = null;
            }
        }
        Log.i(TAG, "/me -> " + me);
        callback.onCompleted(me, new GraphResponse());
    }
}
