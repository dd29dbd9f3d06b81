// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: sign-in and the
// dialogs report to their callbacks at once, so no activity result is ever waiting here and
// onActivityResult only answers false ("not mine").
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here, unlike the SDK's manager, which claims results for its
                    // own request codes and routes them to callbacks.
                    return false;
                }
            };
        }
    }
}
