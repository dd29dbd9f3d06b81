// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: a game request
// (an invitation to play). The request shows no screen, so nothing it is built with is kept.
package com.facebook.share.model;

public final class GameRequestContent {
    public enum Filters {
        APP_NON_USERS
    }

    private GameRequestContent() {
    }

    public static final class Builder {
        public Builder() {
        }

        public Builder setMessage(String message) {
            return this;
        }

        public Builder setFilters(Filters filters) {
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent();
        }
    }
}
