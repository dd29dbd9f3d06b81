// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: the error of a
// failed Graph request, as GraphResponse.getError() returns it (null when the request worked).
package com.facebook;

public final class FacebookRequestError {
    private final String message;

    FacebookRequestError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + message;
    }
}
