// Stand-in for the Facebook SDK's GraphRequest: no Graph server here. The "me" request answers from
// the profile the token's login result carried (or a null object and an error response without one);
// the friends request answers an empty list. Callbacks run on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
        this.accessToken = accessToken;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    /**
     * The parameters are kept but never read, so a fields parameter does not shape the reply as it
     * would in the SDK.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The friends request always gets an empty array and no error here, where the SDK
                // queries the Graph API.
                if (arrayCallback != null) {
                    arrayCallback.onCompleted(new JSONArray(), new GraphResponse(null));
                    return;
                }
                JSONObject me = profile();
                objectCallback.onCompleted(me, new GraphResponse(me == null ? "no profile for this access token" : null));
            }
        });
    }

    private JSONObject profile() {
        if (accessToken == null || accessToken.getName() == null) {
            return null;
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", accessToken.getUserId());
            me.put("name", accessToken.getName());
            if (accessToken.getPictureUrl() != null) {
                me.put("picture", new JSONObject().put("data", new JSONObject().put("url", accessToken.getPictureUrl())));
            }
            return me;
        } catch (JSONException e) {
            return null;
        }
    }
}
