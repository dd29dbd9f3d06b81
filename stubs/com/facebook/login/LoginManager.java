// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: sign-in shows no
// screen. It signs in the account set with TestAccount.setDeviceAccount and reports at once, on
// the calling thread, to the last callback registered: onCancel when no account is set, else
// onSuccess after the new token has become the current one (trackers told first). The asked
// permissions the account grants go into the token; read and publish permissions are alike.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.TestAccount;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private volatile FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * callbackManager is ignored here; the SDK delivers the sign-in result through it in
     * onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Publish permissions are not rejected here, unlike the SDK, which throws a FacebookException
     * for them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    /** Clears the current token; trackers hear of it when there was one. */
    public void logOut() {
        TestAccount.signOut();
    }

    private void logIn(Collection<String> permissions) {
        AccessToken token = TestAccount.signIn(permissions);
        FacebookCallback<LoginResult> registered = callback;
        if (registered == null) {
            return;
        }
        if (token == null) {
            registered.onCancel();
        } else {
            registered.onSuccess(new LoginResult());
        }
    }
}
