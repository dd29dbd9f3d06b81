// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: there is nothing
// to set up, so initializing does nothing. The device's account is set through TestAccount.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
        // Nothing to initialize in the stand-in.
    }
}
