// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: sharing shows no
// screen. show(activity, content) reports at once, on the calling thread, to the callback last
// registered by a ShareDialog made for that activity: onSuccess while a token is current
// (AccessToken.getCurrentAccessToken()), else onError.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.AccessToken;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.Map;
import java.util.WeakHashMap;

public class ShareDialog {
    /**
     * Callbacks are kept per activity and held weakly, so the static show finds the one registered
     * by a dialog made for that activity. The SDK routes the result through the CallbackManager
     * instead.
     */
    private static final Map<Activity, FacebookCallback<Sharer.Result>> callbacks = new WeakHashMap<>();

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        synchronized (callbacks) {
            callbacks.put(activity, callback);
        }
    }

    public static void show(Activity activity, ShareLinkContent content) {
        FacebookCallback<Sharer.Result> callback;
        synchronized (callbacks) {
            callback = callbacks.get(activity);
        }
        if (callback == null) {
            return;
        }
        if (AccessToken.getCurrentAccessToken() != null) {
            callback.onSuccess(new Sharer.Result());
        } else {
            callback.onError(new FacebookException("Sharing needs a signed-in user"));
        }
    }
}
