// Stand-in for the Facebook SDK's Graph API request (a sign-in service, not rebuilt here): it
// answers off the caller's thread from what the stand-in's Graph server holds, and refuses a
// request without a token as the server does.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;

public class GraphRequest {

    /** The friends who use the app, as the stand-in's Graph server holds them: none until a test gives them. */
    public static JSONArray serverFriends = new JSONArray();

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONArrayCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** The stand-in's Graph server answers with every friend, whatever fields and limit are asked. */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Thread(() -> {
            if (accessToken == null) {
                callback.onCompleted(null, new GraphResponse("{\"error\":{\"message\":\"An access token is required\"}}"));
                return;
            }
            JSONArray friends = serverFriends;
            callback.onCompleted(friends, new GraphResponse("{\"data\":" + friends + "}"));
        }).start();
    }
}
