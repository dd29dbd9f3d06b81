// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: a /me request
// answered from the signed-in account (see TestAccount) for the "fields" parameter the app sends:
// "name,email,id,picture" (email only with the "email" permission), "friends.limit(N){name,picture}"
// with or without ".after(C)" (friends only with the "user_friends" permission; all of them in one
// page, so no cursor follows) and "apprequests.limit(N){application,from}" (left out when there
// are none). While no token is current, the answer is an error.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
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

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers at once on the calling thread, then hands the answer to the callback too. */
    public GraphResponse executeAndWait() {
        GraphResponse response;
        AccessToken current = AccessToken.getCurrentAccessToken();
        // Only checks that a token was passed. The answer comes from the current token's account,
        // whereas the SDK sends the passed token and answers for its user.
        if (accessToken == null || current == null) {
            response = new GraphResponse(null, new FacebookRequestError());
        } else {
            try {
                response = new GraphResponse(answer(current), null);
            } catch (JSONException e) {
                response = new GraphResponse(null, new FacebookRequestError());
            }
        }
        if (callback != null) {
            callback.onCompleted(response.getJSONObject(), response);
        }
        return response;
    }

    private JSONObject answer(AccessToken current) throws JSONException {
        TestAccount account = current.account;
        String fields = parameters.getString("fields");
        JSONObject out = new JSONObject();
        putIfNotNull(out, "id", account.id);
        // Only the start of fields picks the answer. The limit(N) and after(C) parts are ignored,
        // where the Graph API would cap the page at N and continue from cursor C.
        if (fields.startsWith("friends")) {
            JSONArray friends = new JSONArray();
            if (current.getPermissions().contains("user_friends")) {
                for (String[] friend : account.friends) {
                    JSONObject item = new JSONObject();
                    putIfNotNull(item, "id", friend[0]);
                    putIfNotNull(item, "name", friend[1]);
                    putPicture(item, friend[2]);
                    friends.put(item);
                }
            }
            out.put("friends", new JSONObject().put("data", friends));
        } else if (fields.startsWith("apprequests")) {
            JSONArray requests = new JSONArray();
            for (String[] request : account.appRequests) {
                JSONObject from = new JSONObject();
                putIfNotNull(from, "id", request[1]);
                putIfNotNull(from, "name", request[2]);
                requests.put(new JSONObject()
                        .put("application", putIfNotNull(new JSONObject(), "name", request[0]))
                        .put("from", from));
            }
            // Like the service, an edge with nothing on it is left out.
            if (requests.length() > 0) {
                out.put("apprequests", new JSONObject().put("data", requests));
            }
        } else {
            putIfNotNull(out, "name", account.name);
            if (current.getPermissions().contains("email")) {
                putIfNotNull(out, "email", account.email);
            }
            putPicture(out, account.pictureUrl);
        }
        return out;
    }

    /** picture as {"data":{"url":...}}, left out when there is none. */
    private static void putPicture(JSONObject out, String url) throws JSONException {
        if (url != null) {
            out.put("picture", new JSONObject().put("data", new JSONObject().put("url", url)));
        }
    }

    private static JSONObject putIfNotNull(JSONObject out, String key, String value) throws JSONException {
        if (value != null) {
            out.put(key, value);
        }
        return out;
    }
}
