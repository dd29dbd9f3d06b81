// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: the error of a
// failed Graph request, as GraphResponse.getError() returns it (null when the request worked).
package com.facebook;

public final class FacebookRequestError {
    /**
     * Carries no error code or message, unlike the SDK's error object.
     */
    FacebookRequestError() {
    }
}
