// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: a link to share.
// The shrunk build's builder names: a(Uri) the link, e(String) the title, d(String) the
// description.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private final Uri contentUrl;
    private final String title;
    private final String description;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        title = builder.title;
        description = builder.description;
    }

    @Override
    public String toString() {
        return "ShareLinkContent{" + contentUrl + ", " + title + ", " + description + "}";
    }

    public static final class Builder {
        private Uri contentUrl;
        private String title;
        private String description;

        public Builder() {
        }

        public Builder a(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder e(String title) {
            this.title = title;
            return this;
        }

        public Builder d(String description) {
            this.description = description;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
