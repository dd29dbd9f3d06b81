// Stand-in for Firebase Cloud Messaging (the game's push server), not the real SDK: one push
// message, with getFrom() for the sender and getData() for its data payload.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    /**
     * Seam for the test that plays the push server: a message from the sender with this data
     * payload (null is taken as no data).
     */
    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    /**
     * The sender.
     */
    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
