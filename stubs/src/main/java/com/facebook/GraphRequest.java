// Stand-in for Facebook's GraphRequest: the "me" request answers from the Facebook account the device holds in AccountManager.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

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

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Answers on the main thread from the token's own id, name and email, with no
                // network call, unlike the SDK, which sends the request to the Graph API.
                callback.onCompleted(buildMe(), new GraphResponse());
            }
        });
    }

    /** The requested fields that the signed-in account has; a missing one is left out, as Facebook does. */
    private JSONObject buildMe() {
        JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                String value = null;
                switch (field.trim()) {
                    case "id": value = accessToken.getUserId(); break;
                    case "name": value = accessToken.getName(); break;
                    case "email": value = accessToken.getEmail(); break;
                }
                me.putOpt(field.trim(), value);
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return me;
    }
}
