// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: the answer of a
// Graph request, either a JSON object or an error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    /** The error, or null when the request worked. */
    public final FacebookRequestError getError() {
        return error;
    }

    /** The answer, or null when the request failed. */
    public final JSONObject getJSONObject() {
        return jsonObject;
    }
}
