/*
 * Runs the social login off the main thread as an AsyncTask and reports the outcome through
 * AppCommon.loginState rather than a return value. With a true argument it first drives an
 * interactive Facebook login, then a Firebase sign-in with the resulting token, each time starting
 * an asynchronous call and polling a volatile flag every 200 ms until the matching callback clears
 * it. Both modes then check the Facebook login state and the Firebase auth state, refresh the
 * local user from Facebook and the database, and credit the inviters of a newly saved user. The
 * listener's onStart and onFinish bracket the run on the UI thread, and the tracking switched on
 * in doInBackground is switched off in onPostExecute or onCancelled.
 */
package com.callalia.tarakeeb1.social;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.callalia.tarakeeb1.AppCommon;
import com.callalia.tarakeeb1.TarakeebApplication;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Arrays;

public class FacebookLoginThread extends AsyncTask<Boolean, Void, Void> implements FacebookHelper.FacebookLoginListener,
        FirebaseHelper.CompletionListener {
    //////////////////////////////////////
    private FacebookHelper facebookHelper;
    private FirebaseHelper firebaseHelper;
    private final String tag = "FacebookLoginThread";
    /**
     * Used as the host for both login calls and as the source of the application context for
     * AppCommon.getUser.
     */
    private Activity activity;
    private LoginListener listener;
    /**
     * Each flag is raised before its asynchronous login call and cleared by the matching callback
     * on another thread; volatile so the polling loops in doInBackground see the change.
     */
    private volatile boolean facebookPending;
    private volatile boolean firebasePending;
    //////////////////////////////////////
    public FacebookLoginThread(
            FacebookHelper facebookHelper,
            FirebaseHelper firebaseHelper,
            Activity activity,
            LoginListener listener) {
        this.facebookHelper = facebookHelper;
        this.firebaseHelper = firebaseHelper;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the listener sees the start before any
        // login work.
        listener.onStart();
    }

    /////////////////////////////////////////////////////
    /////////////////////////////////////////////////////
    /////////////////////////////////////////////////////
    @Override
    protected Void doInBackground(Boolean... params) {
        // Both are started here and stopped only in onPostExecute or onCancelled, so every early
        // return below still leaves them for those callbacks to stop.
        facebookHelper.startAccessTokenTracking();
        firebaseHelper.activateAuthListener();

        // params[0] true asks for an interactive login; false only checks an existing session. The
        // task must be run with at least one argument.
        if (params[0]) {
            // A state still LOGGING_IN when the callback arrives falls to the default case below
            // and counts as logged out.
            facebookHelper.loginState = FacebookHelper.FacebookLoginState.LOGGING_IN;
            // Raised before logIn so that a callback firing during that call is not overwritten,
            // which would leave the loop below waiting forever.
            facebookPending = true;
            facebookHelper.logIn(FacebookHelper.FacebookPermissionType.READ,
                    Arrays.asList("public_profile", "email", "user_friends"),
                    activity, this);
            // The callback's state argument is ignored; the result is read from
            // facebookHelper.loginState once the flag drops.
            while (facebookPending) {
                try {Thread.sleep(200);
                } catch (InterruptedException e) {
                    // Interrupted before Facebook answered, so there is no session to undo.
                    AppCommon.loginState = TarakeebApplication.LoginState.LOGGED_OUT;
                    return null;
                }
            }
            Log.d(tag, "We've got Facebook logging result");

            switch (facebookHelper.loginState) {
                case ERROR:
                    Log.d(tag, "facebook login result \"ERROR\"");
                    AppCommon.loginState = TarakeebApplication.LoginState.ERROR;
                    return null;
                case LOGGED_OUT:
                    Log.d(tag, "facebook login result \"LOGGED_OUT\"");
                    AppCommon.loginState = TarakeebApplication.LoginState.LOGGED_OUT;
                    return null;
                case LOGGED_IN:
                    Log.d(tag, "facebook login result \"LOGGED_IN\"");
                    //////////////////////////////////////////////////////////
                    //Now let's wait for the access token object to become available
                    //////////////////////////////////////////////////////////
                    while (true) {
                        // login reads this token, so it must be non-null before the
                        // Firebase login starts.
                        if (facebookHelper.accessToken != null)
                            break;
                        try { Thread.sleep(200);
                        } catch (InterruptedException e) {
                            // Facebook login already succeeded at this point, so an interruption
                            // logs out of it before reporting logged out.
                            facebookHelper.logOut();
                            AppCommon.loginState = TarakeebApplication.LoginState.LOGGED_OUT;
                            return null;
                        }
                    }
                    //////////////////////////////////////////////////////////
                    //Now let's log in to firebase
                    //////////////////////////////////////////////////////////
                    firebasePending = true;
                    // firebasePending is raised before this call for the same reason as
                    // facebookPending above; the Firebase callback clears it on both success and
                    // failure.
                    firebaseHelper.login(facebookHelper.accessToken, activity, this);
                    while (firebasePending) {
                        try {Thread.sleep(200);}
                        catch (InterruptedException e) {
                            facebookHelper.logOut();
                            AppCommon.loginState = TarakeebApplication.LoginState.LOGGED_OUT;
                            return null;
                        }
                    }
                    Log.d(tag, "We've got Firebase logging result");
                    switch (firebaseHelper.authState) {
                        case ERROR:
                            Log.d(tag, "firebase login result \"ERROR\"");
                            // A Firebase failure also drops the Facebook session, so neither is
                            // left logged in alone.
                            facebookHelper.logOut();
                            AppCommon.loginState = TarakeebApplication.LoginState.ERROR;
                            return null;
                        case LOGGED_IN:
                            Log.d(tag, "firebase login result \"LOGGED_IN\"");
                            break;
                        // Covers any other state, such as LOGGING_IN or LOGGED_OUT, which ends as
                        // logged out rather than as an error.
                        default:
                            Log.d(tag, "firebase login result \"unknown\"");
                            facebookHelper.logOut();
                            AppCommon.loginState = TarakeebApplication.LoginState.LOGGED_OUT;
                            return null;
                    }
                    // Leaves the switch to run the same checks as a non-interactive start.
                    break;
                default:
                    Log.d(tag, "facebook login result \"unknown\"");
                    AppCommon.loginState = TarakeebApplication.LoginState.LOGGED_OUT;
                    return null;
            }
        }
        ////////////////////////////////////////////////////////////
        //Now let's check if we are already logged in
        ////////////////////////////////////////////////////////////
        facebookHelper.updateAccessToken(AccessToken.getCurrentAccessToken());
        // With params[0] false this is the only Facebook check. A missing session after a
        // requested login is reported as ERROR, otherwise as LOGGED_OUT.
        if (facebookHelper.loginState == FacebookHelper.FacebookLoginState.LOGGED_OUT) {
            Log.d(tag, "facebook state is logged out, exit facebook thread");
            if (params[0]) AppCommon.loginState = TarakeebApplication.LoginState.ERROR;
            else            AppCommon.loginState = TarakeebApplication.LoginState.LOGGED_OUT;
            return null;
        }
        // The auth listener added above reports the current user once; until then the state is
        // UNKNOWN. Only LOGGED_IN means a Firebase session, so an earlier ERROR stops here too.
        while (firebaseHelper.authState == FirebaseHelper.AuthState.UNKNOWN) {
            try {Thread.sleep(200);}
            catch (InterruptedException e) {
                AppCommon.loginState = TarakeebApplication.LoginState.LOGGED_OUT;
                return null;
            }
        }
        if (firebaseHelper.authState != FirebaseHelper.AuthState.LOGGED_IN) {
            Log.d(tag, "firebase state is logged out, exit facebook thread");
            // Facebook may be logged in here while Firebase is not, so the Facebook session is
            // dropped too.
            facebookHelper.logOut();
            if (params[0]) AppCommon.loginState = TarakeebApplication.LoginState.ERROR;
            else            AppCommon.loginState = TarakeebApplication.LoginState.LOGGED_OUT;
            return null;
        }
        ////////////////////////////////////////////////////////////
        //Now let's refresh user data
        ////////////////////////////////////////////////////////////
        if (facebookHelper.fetchFacebookProfile(AppCommon.getUser(activity.getApplicationContext()))  < 0) {
            Log.d(tag, "failed to read facebook profile, logout and exit facebook thread");
            facebookHelper.logOut();
            firebaseHelper.logout();
            if (params[0]) AppCommon.loginState = TarakeebApplication.LoginState.ERROR;
            else            AppCommon.loginState = TarakeebApplication.LoginState.LOGGED_OUT;
            return null;
        }
        // syncProfile returns 1 when the database read was cancelled or interrupted; this is
        // reported as LOGGED_OUT even after an interactive login, unlike the other failures.
        if (firebaseHelper.syncProfile(AppCommon.getUser(activity.getApplicationContext())) != 0) {
            Log.d(tag, "Operation canceled, logout and exit facebook thread");
            facebookHelper.logOut();
            firebaseHelper.logout();
            AppCommon.loginState = TarakeebApplication.LoginState.LOGGED_OUT;
            return null;
        }
        // isNewUser reflects the syncProfile call just above, which saved the user only when the
        // remote read returned -1.
        if (firebaseHelper.isNewUser()) {
            ArrayList<String> inviters = new ArrayList<>();
            if (facebookHelper.fetchInviters(inviters)  < 0) {
                Log.d(tag, "failed to read facebook inviters information, exit facebook thread");
                facebookHelper.logOut();
                firebaseHelper.logout();
                if (params[0]) AppCommon.loginState = TarakeebApplication.LoginState.ERROR;
                else            AppCommon.loginState = TarakeebApplication.LoginState.LOGGED_OUT;
                return null;
            }
            // Each inviter's allowedHelps is raised by one through a separate read and write; an
            // inviter whose record cannot be read is skipped.
            for (String inviter : inviters) {
                firebaseHelper.incrementAllowedHelps(inviter);
            }
        }
        Log.d(tag, "we logged in successfully, exit facebook thread");
        AppCommon.loginState = TarakeebApplication.LoginState.LOGGED_IN;
        return null;
    }
    /////////////////////
    @Override
    protected void onProgressUpdate(Void... progress) {
        Log.d(tag, "onProgressUpdate()");
        listener.onUpdate();
    }
    @Override
    protected void onPostExecute(Void result) {
        Log.d(tag, "onPostExecute()");
        // AppCommon.loginState is already set by doInBackground when onFinish runs.
        listener.onFinish();
        facebookHelper.stopAccessTokenTracking();
        firebaseHelper.deactivateAuthListener();
    }
    @Override
    protected void onCancelled(Void result) {
        // A cancelled task gets this instead of onPostExecute, so it stops them too.
        facebookHelper.stopAccessTokenTracking();
        firebaseHelper.deactivateAuthListener();
    }
    ////////////////////////////////////////
    public interface LoginListener {
        /**
         * onStart and onFinish are called on the UI thread around the background work; onFinish is
         * not called when the task is cancelled.
         */
        void onStart();
        void onUpdate();
        void onFinish();
    }
    ////////////////////////////////////////
    //    implements FacebookHelper.FacebookLoginListener
    @Override
    public void onLoginStateChanged(FacebookHelper.FacebookLoginState state) {
        // Any state change, success or not, ends the wait in doInBackground.
        facebookPending = false;
    }
    ////////////////////////////////////////
    //    implements FirebaseHelper.CompletionListener
    @Override
    public void onComplete() {
        firebasePending = false;
    }
    ////////////////////////////////////////
}//end of class FacebookLoginThread
