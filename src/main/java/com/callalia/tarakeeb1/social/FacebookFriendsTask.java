/*
 * Rebuilds the current user's list of friend records in the background. The old records are
 * cleared on the UI thread, Facebook friends are then appended page by page, and
 * FirebaseHelper.syncFriends runs over the same list. A record for the user is added before
 * sorting. The task ends with -1 on any failure and 0 on success, and the listener hears about the
 * start and the finish on the UI thread.
 */
package com.callalia.tarakeeb1.social;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.callalia.tarakeeb1.AppCommon;
import com.callalia.tarakeeb1.User.User;
import com.callalia.tarakeeb1.User.UserRecord;

import java.util.List;

/**
 * Loads facebook friends and firebase friends and compares them
 * to create the user records, running in a separate thread.
 */
public class FacebookFriendsTask extends AsyncTask<Void, Void, Integer> {
    private final String tag = "FacebookFriendsThread";
    public interface FacebookFriendsListener {
        void onFriendsLoadStarted();
        void onFriendsLoadFinished(int result);
        void onFriendsLoadProgress();
    }
    private FacebookHelper facebookHelper;
    private FirebaseHelper firebaseHelper;
    private FacebookFriendsListener listener;
    private Context context;
    public FacebookFriendsTask(Context context, FacebookHelper facebookHelper, FirebaseHelper firebaseHelper, FacebookFriendsListener listener) {
        this.facebookHelper = facebookHelper;
        this.firebaseHelper = firebaseHelper;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        Log.d(tag, "onPreExecute()");
        // Clearing on the UI thread before doInBackground starts means the background step appends
        // to an empty list.
        AppCommon.getUser(context).clearRecords();
        listener.onFriendsLoadStarted();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Log.d(tag, "doInBackground()");
        // connect to facebook and get friend's list
        User user = AppCommon.getUser(context);
        List<UserRecord> records = user.getRecords();
        // A negative result means no access token or a failed Graph request; records may already
        // hold friends from pages fetched before the failure.
        if (facebookHelper.fetchFacebookFriends(records) < 0) {
            Log.d(tag, "failed to read facebook friends, we've lost connection or we are not logged in");
            return -1;
        }
        // compare firebase users versus facebook users
        if (firebaseHelper.syncFriends(records) != 0) {
            Log.d(tag, "load firebase friends is canceled");
            return -1;
        }
        // The user's own entry reuses UserRecord fields as friend records do: title holds the
        // remote key, order the solved level, description the name and hint the image URL.
        UserRecord self = new UserRecord();
        self.setTitle(user.getRemoteKey()); //  update remote key
        self.setOrder(user.getSolvedLevel()); //  update solved levels
        self.setDescription(user.getName());
        self.setHint(user.getImageUrl());
        records.add(self);
        user.setRecords(records);
        user.sortRecords();
        return 0;
    }

    @Override
    protected void onProgressUpdate(Void... params) {
        Log.d(tag, "onProgressUpdate()");
        listener.onFriendsLoadProgress();
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.d(tag, "onPostExecute()");
        listener.onFriendsLoadFinished(result);
    }
}
