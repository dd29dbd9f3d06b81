// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: Sharer.Result is
// what a successful share hands to its callback.
package com.facebook.share;

public interface Sharer {
    final class Result {
        /**
         * Carries no post id, unlike the SDK's result.
         */
        public Result() {
        }
    }
}
