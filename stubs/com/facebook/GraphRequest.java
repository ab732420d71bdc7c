// Stand-in for the Facebook SDK's GraphRequest (Graph API that can't be had here): answers the signed-in
// user's friends ("me/friends") from the list it holds per user (testFriends), a page at a time ("limit",
// 25 unless asked, from the "after" cursor), with the "fields" asked for. No token, or another path, is an
// error. The callback runs on the main thread, as the SDK's does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    /** Test hook only: each user's friends (JSON objects such as id, name, installed), by the token's user id. */
    public static final Map<String, List<JSONObject>> testFriends = new ConcurrentHashMap<String, List<JSONObject>>();

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters = new Bundle();
    private Callback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = respond();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse respond() {
        if (accessToken == null) {
            return new GraphResponse(this, null, new FacebookRequestError("An active access token must be used to query information about the current user."));
        }
        if (!"me/friends".equals(graphPath)) {
            return new GraphResponse(this, null, new FacebookRequestError("Unknown path components: /" + graphPath));
        }
        List<JSONObject> friends = testFriends.get(accessToken.getUserId());
        if (friends == null) {
            friends = Collections.emptyList();
        }
        int after = Integer.parseInt(parameters.getString("after", "0"));
        int end = Math.min(friends.size(), after + Integer.parseInt(parameters.getString("limit", "25")));
        try {
            JSONArray data = new JSONArray();
            for (int i = after; i < end; i++) {
                JSONObject friend = new JSONObject();
                for (String field : parameters.getString("fields", "id").split(",")) {
                    if (friends.get(i).has(field)) {
                        friend.put(field, friends.get(i).get(field));
                    }
                }
                data.put(friend);
            }
            JSONObject paging = new JSONObject().put("cursors", new JSONObject().put("after", String.valueOf(end)));
            if (end < friends.size()) {
                paging.put("next", graphPath + "?after=" + end);
            }
            return new GraphResponse(this, new JSONObject().put("data", data).put("paging", paging), null);
        } catch (JSONException e) {
            return new GraphResponse(this, null, new FacebookRequestError(e.getMessage()));
        }
    }

    AccessToken getAccessToken() {
        return accessToken;
    }

    String getGraphPath() {
        return graphPath;
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
