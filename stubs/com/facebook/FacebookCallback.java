// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: the callback that
// sign-in and the share and game-request dialogs report to.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
