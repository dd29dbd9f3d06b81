// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: a game request
// (an invitation to play). The builder's a(String) is the shrunk build's name for setMessage.
package com.facebook.share.model;

public final class GameRequestContent {
    public enum Filters {
        APP_NON_USERS
    }

    private final String message;
    private final Filters filters;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        filters = builder.filters;
    }

    @Override
    public String toString() {
        return "GameRequestContent{" + message + ", " + filters + "}";
    }

    public static final class Builder {
        private String message;
        private Filters filters;

        public Builder() {
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder a(String message) {
            return setMessage(message);
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
