// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: what a successful
// sign-in hands to its callback (the new token is the current one,
// AccessToken.getCurrentAccessToken()).
package com.facebook.login;

public class LoginResult {
    /**
     * Holds no token or granted permissions, unlike the SDK's result.
     */
    LoginResult() {
    }
}
