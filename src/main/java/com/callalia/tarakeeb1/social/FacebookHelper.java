/*
 * Wraps the Facebook SDK for login, logout and blocking Graph API reads of the user's profile,
 * friends and app requests. The constructor initialises the SDK and an AccessTokenTracker. Once
 * tracking starts, the tracker sends new tokens through updateAccessToken, which keeps accessToken
 * and loginState in step; the login callback does the same. logIn registers a fresh
 * CallbackManager and opens the SDK login screen, so the host activity must forward its
 * onActivityResult here for the callback to fire. The fetch methods use executeAndWait, which
 * blocks, so they must run off the main thread. They return 0 on success and -1 on failure, and
 * some failure paths also set loginState to ERROR.
 */
package com.callalia.tarakeeb1.social;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.callalia.tarakeeb1.R;
import com.callalia.tarakeeb1.TarakeebApplication;
import com.callalia.tarakeeb1.User.User;
import com.callalia.tarakeeb1.User.UserRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {
    public enum FacebookPermissionType {
        READ, WRITE
    }
    public enum FacebookLoginState {
        UNKNOWN, LOGGED_IN, LOGGED_OUT, LOGGING_IN, ERROR
    }
    public interface FacebookLoginListener {
        void onLoginStateChanged(FacebookLoginState state);
    }
    /**
     * Starts UNKNOWN and is moved by updateAccessToken, the login callbacks, logOut and some
     * failed fetches.
     */
    FacebookLoginState loginState;
    /**
     * Read by the fetch methods on a background thread and written by the tracker and login
     * callback; volatile makes each new token visible to those readers.
     */
    volatile AccessToken accessToken;

    public FacebookHelper(Application context) {
        Log.d("FacebookHelper", "Constructor()");
        loginState = FacebookLoginState.UNKNOWN;
        accessToken = null;
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        AppEventsLogger.activateApp(context); // activate facebook analytics service

        // callback manager
        callbackManager = CallbackManager.Factory.create();

        // track access token changes, this handles access token expiration
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                       AccessToken currentAccessToken) {
                // Fires only between startAccessTokenTracking and stopAccessTokenTracking.
                updateAccessToken(currentAccessToken);
            }
        };
    }

    void startAccessTokenTracking() {
        Log.d("FacebookHelper", "activateAccessTokenTracker()");
        accessTokenTracker.startTracking();
    }

    void stopAccessTokenTracking() {
        Log.d("FacebookHelper", "deactivateAccessTokenTracker()");
        accessTokenTracker.stopTracking();
    }

    /**
     * ERROR survives a dropped token: a null token turns LOGGED_IN, UNKNOWN or LOGGING_IN into
     * LOGGED_OUT but leaves ERROR alone, while any non-null token sets LOGGED_IN.
     */
    void updateAccessToken(AccessToken newToken) {
        Log.d("FacebookHelper", "updateAccessToken");
        accessToken = newToken;
        if (newToken != null) {
            Log.d("FacebookHelper", "accessToken is not null");
            loginState = FacebookLoginState.LOGGED_IN;
        }
        if (newToken == null) {
            Log.d("FacebookHelper", "accessToken is null");
            if (loginState != FacebookLoginState.ERROR) {
                loginState = FacebookLoginState.LOGGED_OUT;
            }
        }
    }
    public void logIn(FacebookPermissionType type, Collection<String> permissions, Activity callerContext, FacebookLoginListener listener) {
        Log.d("FacebookHelper", "login()");
        // get facebook callback manager
        callbackManager = CallbackManager.Factory.create();
        // The callback reports the login outcome. On success it also takes the new token, since
        // the token tracker runs only inside FacebookLoginThread.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("FacebookHelper", "Facebook login success !!");
                updateAccessToken(AccessToken.getCurrentAccessToken());
                // Set after updateAccessToken, so the state is LOGGED_IN even when the SDK reports
                // no current token and updateAccessToken had just set LOGGED_OUT.
                loginState = FacebookLoginState.LOGGED_IN;
                listener.onLoginStateChanged(loginState);
            }
            @Override
            public void onCancel() {
                Log.d("FacebookHelper", "Facebook login canceled");
                loginState = FacebookLoginState.LOGGED_OUT;
                listener.onLoginStateChanged(loginState);
            }
            @Override
            public void onError(FacebookException exception) {
                Log.w("FacebookHelper", "Facebook login failed: " + exception.getMessage());
                loginState = FacebookLoginState.ERROR;
                listener.onLoginStateChanged(loginState);
            }
        });
        // will pop up facebook login activity and get user credentials
        if (type == FacebookPermissionType.READ) {
            LoginManager.getInstance().logInWithReadPermissions(callerContext, permissions);
        } else if (type == FacebookPermissionType.WRITE) {
            LoginManager.getInstance().logInWithPublishPermissions(callerContext, permissions);
        }
    }

    public CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;


    public void logOut() {
        Log.d("FacebookHelper", "logout()");
        // Only LOGGED_IN triggers the SDK logout; from ERROR, UNKNOWN or LOGGED_OUT the call does
        // nothing.
        if (loginState == FacebookLoginState.LOGGED_IN) {
            loginState = FacebookLoginState.LOGGED_OUT;
            LoginManager.getInstance().logOut();
        }
    }
    /**
     * Must be called from the host activity's onActivityResult so that the callback registered in
     * logIn receives the login result.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        callbackManager.onActivityResult(requestCode, responseCode, data);
    }
    // check if user added our user_friends permission or not ...
    public boolean hasUserFriendsPermission() {
        if (accessToken == null) {
            return false;
        }
        // Checks the permissions recorded on the token held here rather than asking the server
        // again.
        return accessToken.getPermissions().contains(("user_friends"));
    }


    /**
     * Fills the user from the me node; name and email are optional, but a response without an id
     * fails the call with ERROR after the remote key has already been overwritten.
     */
    int fetchFacebookProfile(User user) {
        Log.d("FacebookHelper", "getFacebookProfile()");
        if (accessToken == null) {
            loginState = FacebookLoginState.ERROR;
            return -1;
        }
        Bundle params = new Bundle();
        // The callback only logs; executeAndWait below returns the response directly on this
        // thread.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Log.d("FacebookHelper", "request facebook profile onCompleted");
            }
        });
        params.putString("fields", "name,email,id,picture");
        request.setParameters(params);
        // make graph object request ...
        GraphResponse response = request.executeAndWait();
        if (response.getError() != null) {
            loginState = FacebookLoginState.ERROR;
            return -1;
        }
        JSONObject output = response.getJSONObject();
        if (output == null) {
            loginState = FacebookLoginState.ERROR;
            return -1;
        }
        Log.d("FacebookHelper", "facebook profile graph response: \n" + output.toString());
        // read profile fields ...
        user.setRemoteKey(output.optString("id"));
        if (user.getRemoteKey().isEmpty()) {
            loginState = FacebookLoginState.ERROR;
            return -1;
        }
        user.setName(output.optString("name"));
        user.setEmail(output.optString("email"));
        // The picture URL is optional: if the picture, data or url path is missing, imageUrl keeps
        // its old value and the call still returns 0.
        try {
            JSONObject picture = output.getJSONObject("picture");
            picture = picture.getJSONObject("data");
            user.setImageUrl(picture.getString("url"));
        } catch (JSONException e) {
            // eat exception profile not accessible !!
        }
        return 0;
    }
    /**
     * after is the paging cursor shared with fetchFriendsPage: when empty it requests the first
     * page, and each page either writes the next cursor into it or leaves it empty, which ends the
     * loop. Friends accumulate across pages, so a failure on page 3 leaves pages 1 and 2 in
     * records.
     */
    int fetchFacebookFriends(List<UserRecord> records) {
        Log.d("FacebookHelper", "getFacebookFriends()");
        if (accessToken == null) {
            loginState = FacebookLoginState.ERROR;
            return -1;
        }
        StringBuilder after = new StringBuilder();
        int returnCode = 0;
        do {
            returnCode = fetchFriendsPage(after, records);
            if (returnCode < 0) {
                return -1;
            }
        } while (after.length() != 0);
        return 0;
    }
    private int fetchFriendsPage(StringBuilder after, List<UserRecord> records) {
        Bundle params = new Bundle();
        StringBuilder fields = new StringBuilder();
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Log.d("FacebookHelper", "request facebook friends onCompleted");
            }
        });
        // For example, the first page asks for "friends.limit(500){name,picture}" and later pages
        // for "friends.limit(500).after(abc){name,picture}". The limit keeps ASCII digits in any
        // device language.
        fields.append(String.format(Locale.US, "friends.limit(%d)", 500));
        // The cursor is used and then cleared, so a page without a next link leaves it empty.
        if (after.length() != 0) {
            fields.append(String.format(Locale.getDefault(), ".after(%s)", after.toString()));
            after.setLength(0);
        }
        fields.append("{name,picture}");
        params.putString("fields", fields.toString());
        request.setParameters(params);
        // make graph object request ...
        GraphResponse response = request.executeAndWait();
        if (response.getError() != null) {
            return -1;
        }
        JSONObject output = response.getJSONObject();
        if (output == null) {
            return -1;
        }
        Log.d("FacebookHelper", "facebook friends block graph response: \n" + output.toString());
        // get friends ...
        JSONObject friends = null;
        JSONArray friendsList = null;
        try {
            friends = output.getJSONObject("friends");
            friendsList = friends.getJSONArray("data");
            // Null entries are skipped; a friend without picture data gets no hint, and missing
            // name or id fields fall back to optString defaults.
            for (int i = 0; i < friendsList.length(); i++) {
                UserRecord friendRecord = new UserRecord();
                JSONObject friend = friendsList.optJSONObject(i);
                if (friend == null) {
                    continue;
                }
                friendRecord.setDescription(friend.optString("name"));
                friendRecord.setTitle(friend.optString("id"));
                JSONObject picture = friend.optJSONObject("picture");
                if (picture != null) {
                    picture = picture.optJSONObject("data");
                    if (picture != null) {
                        friendRecord.setHint(picture.optString("url"));
                    }
                }
                Log.d("FacebookHelper", "add friend: " + friendRecord.getDescription());
                records.add(friendRecord);
            }
        } catch (JSONException e) {
            return -1;
        }
        // get paging info
        try {
            // The cursor is copied only when a next link is present; missing paging or cursors
            // counts as the last page, not as an error.
            JSONObject paging = friends.getJSONObject("paging");
            if (!paging.isNull("next")) {
                JSONObject cursors = paging.getJSONObject("cursors");
                after.append(cursors.get("after"));
            }
        } catch (JSONException e) {
            // no paging is available
        }
        return 0;
    }
    /**
     * Collects the ids of people who sent requests for this app, matched by application name
     * against app_name_arabic. inviters is cleared first, so it holds only this call's results.
     * Only one page of up to 100 requests is read.
     */
    int fetchInviters(ArrayList<String> inviters) {
        Bundle params = new Bundle();
        inviters.clear();
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Log.d("FacebookHelper", "request inviters onCompleted");
            }
        });
        params.putString("fields", "apprequests.limit(100){application,from}");
        request.setParameters(params);
        // make graph object request ...
        GraphResponse response = request.executeAndWait();
        if (response.getError() != null) {
            loginState = FacebookLoginState.ERROR;
            return -1;
        }
        JSONObject output = response.getJSONObject();
        if (output == null) {
            loginState = FacebookLoginState.ERROR;
            return -1;
        }
        Log.d("FacebookHelper", "facebook apprequests graph response: \n" + output.toString());
        // A missing or null apprequests node means there are no invites, and the call succeeds
        // with an empty list.
        if (output.isNull("apprequests")) {
            // no inviters
            return 0;
        }
        // get app requests sent for this app ...
        try {
            JSONObject inviteRequests = output.getJSONObject("apprequests");
            JSONArray inviteRequestsList = inviteRequests.getJSONArray("data");
            if (inviteRequestsList != null) {
                for (int i = 0; i < inviteRequestsList.length(); i++) {
                    JSONObject invite = inviteRequestsList.getJSONObject(i);
                    JSONObject application = invite.getJSONObject("application");
                    String name = application.getString("name");
                    // Requests belonging to any other application are skipped by comparing names.
                    if (!name.equals(TarakeebApplication.getContext().getResources().getString(R.string.app_name_arabic))) {
                        continue;
                    }
                    JSONObject from = invite.getJSONObject("from");
                    Log.d("FacebookHelper", "add inviter: " + from.getString("name") + " with id: " + from.getString("id"));
                    inviters.add(from.getString("id"));
                }
            }
        } catch (JSONException e) {
            loginState = FacebookLoginState.ERROR;
            return -1;
        }
        return 0;
    }
}
