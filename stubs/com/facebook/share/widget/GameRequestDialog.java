// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: sending a game
// request shows no screen. show(content) reports at once, on the calling thread, to this dialog's
// callback: onSuccess while a token is current (AccessToken.getCurrentAccessToken()), else
// onError.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.AccessToken;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    /**
     * Holds no request id or recipients, unlike the SDK's result.
     */
    public static final class Result {
        private Result() {
        }
    }

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    /**
     * callbackManager is ignored here; the SDK returns the dialog's result through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        if (callback == null) {
            return;
        }
        if (AccessToken.getCurrentAccessToken() != null) {
            callback.onSuccess(new Result());
        } else {
            callback.onError(new FacebookException("A game request needs a signed-in user"));
        }
    }
}
