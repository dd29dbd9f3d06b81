// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: a_2 is the name
// the shrunk SDK build gives AccessToken. AccessToken extends it, so a token is passed under
// either name; a() is the current token and d() the token string.
package com.facebook;

public abstract class a_2 {
    private final String token;

    a_2(String token) {
        this.token = token;
    }

    /** The current access token, or null when nobody is signed in. */
    public static AccessToken a() {
        return AccessToken.current;
    }

    /** The token string. */
    public final String d() {
        return token;
    }
}
