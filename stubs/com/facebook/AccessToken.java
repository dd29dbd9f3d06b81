// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: the token a
// sign-in gives, holding the permissions granted. The current token lives here; a change of it is
// told to every tracking AccessTokenTracker.
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    /** The current token, or null when nobody is signed in. */
    static volatile AccessToken current;

    /**
     * No expiry is kept, so a token here stays valid until it is replaced, unlike the SDK's
     * tokens, which expire.
     */
    private final String token;

    private final Set<String> permissions;
    /** The account this token signs in; Graph requests answer from it. */
    final TestAccount account;

    AccessToken(String token, Set<String> permissions, TestAccount account) {
        this.token = token;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.account = account;
    }

    /** The current access token, or null when nobody is signed in. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** The token string. */
    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    /** Makes newToken the current token and, when that changes it, tells the trackers. */
    static void setCurrent(AccessToken newToken) {
        AccessToken oldToken;
        synchronized (AccessToken.class) {
            oldToken = current;
            current = newToken;
        }
        if (oldToken != newToken) {
            AccessTokenTracker.tellAll(oldToken, newToken);
        }
    }
}
