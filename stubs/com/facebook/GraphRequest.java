// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: a /me request
// answered from the signed-in account (see TestAccount) for the fields asked in the "fields"
// parameter: id, name, email (with the "email" permission), picture ({"data":{"url"}}),
// friends{id,name,picture} (with the "user_friends" permission, else no friends) and
// apprequests{id,application,from}, each edge in one page (modifiers like limit(n) are accepted
// and ignored). Without a token, or while no token is current, or for a field it does not know,
// the answer is an error.
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers at once on the calling thread, then hands the answer to the callback too. */
    public GraphResponse executeAndWait() {
        GraphResponse response;
        try {
            response = new GraphResponse(answer(), null);
        } catch (GraphException e) {
            response = new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        } catch (JSONException e) {
            response = new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        if (callback != null) {
            callback.onCompleted(response.getJSONObject(), response);
        }
        return response;
    }

    /** A request the service turns down. */
    private static class GraphException extends Exception {
        private static final long serialVersionUID = 1L;

        GraphException(String message) {
            super(message);
        }
    }

    /** A field asked for: its name and its own fields. */
    private static class Field {
        String name;
        List<Field> fields = new ArrayList<>();
    }

    private JSONObject answer() throws GraphException, JSONException {
        AccessToken current = a_2.a();
        if (accessToken == null || current == null) {
            throw new GraphException("(#190) An active access token must be used");
        }
        TestAccount account = current.account;
        String fieldsText = parameters == null ? null : parameters.getString("fields");
        if (fieldsText == null || fieldsText.isEmpty()) {
            fieldsText = "id,name";
        }
        JSONObject out = new JSONObject();
        putIfNotNull(out, "id", account.id);
        for (Field field : parseFields(fieldsText)) {
            switch (field.name) {
            case "id":
                break;
            case "name":
                putIfNotNull(out, "name", account.name);
                break;
            case "email":
                if (current.getPermissions().contains("email")) {
                    putIfNotNull(out, "email", account.email);
                }
                break;
            case "picture":
                putPicture(out, account.pictureUrl);
                break;
            case "friends":
                List<JSONObject> friends = new ArrayList<>();
                if (current.getPermissions().contains("user_friends")) {
                    for (String[] friend : account.friends) {
                        friends.add(friend(friend, field.fields));
                    }
                }
                out.put("friends", page(friends));
                break;
            case "apprequests":
                List<JSONObject> requests = new ArrayList<>();
                for (int i = 0; i < account.appRequests.size(); i++) {
                    requests.add(appRequest(i, account, field.fields));
                }
                // Like the service, an edge with nothing on it is left out.
                if (!requests.isEmpty()) {
                    out.put("apprequests", page(requests));
                }
                break;
            default:
                throw new GraphException("(#100) Tried accessing nonexisting field (" + field.name + ")");
            }
        }
        return out;
    }

    private static JSONObject friend(String[] friend, List<Field> fields)
            throws GraphException, JSONException {
        JSONObject out = new JSONObject();
        putIfNotNull(out, "id", friend[0]);
        for (Field field : fieldsOrDefault(fields)) {
            switch (field.name) {
            case "id":
                break;
            case "name":
                putIfNotNull(out, "name", friend[1]);
                break;
            case "picture":
                putPicture(out, friend[2]);
                break;
            default:
                throw new GraphException("(#100) Tried accessing nonexisting field (" + field.name + ")");
            }
        }
        return out;
    }

    private static JSONObject appRequest(int index, TestAccount account, List<Field> fields)
            throws GraphException, JSONException {
        String[] request = account.appRequests.get(index);
        JSONObject out = new JSONObject();
        out.put("id", index + "_" + account.id);
        for (Field field : fieldsOrDefault(fields)) {
            switch (field.name) {
            case "id":
                break;
            case "application":
                JSONObject application = new JSONObject();
                putIfNotNull(application, "name", request[0]);
                out.put("application", application);
                break;
            case "from":
                JSONObject from = new JSONObject();
                putIfNotNull(from, "id", request[1]);
                putIfNotNull(from, "name", request[2]);
                out.put("from", from);
                break;
            default:
                throw new GraphException("(#100) Tried accessing nonexisting field (" + field.name + ")");
            }
        }
        return out;
    }

    private static List<Field> fieldsOrDefault(List<Field> fields) throws GraphException {
        return fields.isEmpty() ? parseFields("id,name") : fields;
    }

    /** {"data":[...]}: the whole edge in one page, so no paging follows. */
    private static JSONObject page(List<JSONObject> items) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject item : items) {
            data.put(item);
        }
        JSONObject out = new JSONObject();
        out.put("data", data);
        return out;
    }

    private static void putPicture(JSONObject out, String url) throws JSONException {
        if (url == null) {
            return;
        }
        JSONObject data = new JSONObject();
        data.put("url", url);
        JSONObject picture = new JSONObject();
        picture.put("data", data);
        out.put("picture", picture);
    }

    private static void putIfNotNull(JSONObject out, String key, String value) throws JSONException {
        if (value != null) {
            out.put(key, value);
        }
    }

    /** Parses "a,b.limit(5){c,d}" into fields. */
    private static List<Field> parseFields(String text) throws GraphException {
        List<Field> fields = new ArrayList<>();
        for (String part : splitTopLevel(text)) {
            part = part.trim();
            if (part.isEmpty()) {
                continue;
            }
            Field field = new Field();
            String head = part;
            int brace = part.indexOf('{');
            if (brace >= 0) {
                if (!part.endsWith("}")) {
                    throw new GraphException("(#100) Syntax error in fields: " + part);
                }
                field.fields = parseFields(part.substring(brace + 1, part.length() - 1));
                head = part.substring(0, brace);
            }
            // Modifiers such as .limit(500) are accepted and have no effect: an edge is one page.
            int dot = head.indexOf('.');
            field.name = (dot >= 0 ? head.substring(0, dot) : head).trim();
            fields.add(field);
        }
        return fields;
    }

    private static List<String> splitTopLevel(String text) throws GraphException {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '{' || c == '(') {
                depth++;
            } else if (c == '}' || c == ')') {
                depth--;
                if (depth < 0) {
                    throw new GraphException("(#100) Syntax error in fields: " + text);
                }
            } else if (c == ',' && depth == 0) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        if (depth != 0) {
            throw new GraphException("(#100) Syntax error in fields: " + text);
        }
        parts.add(text.substring(start));
        return parts;
    }
}
