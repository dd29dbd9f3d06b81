// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: a link to share.
// The shrunk build's builder names: a(Uri) the link, e(String) the title, d(String) the
// description. The share shows no screen, so nothing it is built with is kept.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private ShareLinkContent() {
    }

    public static final class Builder {
        public Builder() {
        }

        public Builder a(Uri contentUrl) {
            return this;
        }

        public Builder e(String title) {
            return this;
        }

        public Builder d(String description) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
