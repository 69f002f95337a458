/*
 * Part of the stand-in server (see StubServer): sign-in, tokens, sign-up and push tokens.
 */
package com.belrazo.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

final class AuthEndpoints {
    /** Wrong email or password. */
    static final int WRONG_CREDENTIALS = 401;
    /** A sign-up form without a name, an email's shape or a password. */
    static final int BAD_REQUEST = 400;

    private AuthEndpoints() {
    }

    static void register(final StubServer server) {
        server.on("login", (user, body) -> {
            JSONObject found = StubServer.find(server.seed.optJSONArray("users"), "email", body.optString("email"));
            if (found == null || !found.optString("password").equals(body.optString("password"))) {
                throw new StubServer.ApiError(WRONG_CREDENTIALS, "Incorrect email or password");
            }
            return signIn(server, found);
        });
        server.on("login_token", (user, body) -> {
            JSONObject tokens = server.seed.optJSONObject("login_tokens");
            String userId = tokens == null ? null : tokens.optString(body.optString("password"), null);
            if (userId == null) {
                throw new StubServer.ApiError(WRONG_CREDENTIALS, "Invalid or expired token");
            }
            tokens.remove(body.optString("password"));
            return signIn(server, StubServer.find(server.seed.optJSONArray("users"), "id", userId));
        });
        server.on("logout", (user, body) -> {
            server.closeSession(body.optString("_token"));
            return new JSONObject();
        });
        server.on("signup", (user, body) -> {
            JSONArray qrTokens = server.seed.optJSONArray("signup_tokens");
            int index = indexOf(qrTokens, body.optString("qr_token"));
            if (index < 0) {
                throw new StubServer.ApiError(WRONG_CREDENTIALS, "Invalid or expired invitation");
            }
            if (body.optString("name").trim().isEmpty()) {
                throw new StubServer.ApiError(BAD_REQUEST, "A name is required");
            }
            if (!body.optString("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new StubServer.ApiError(BAD_REQUEST, "A valid email address is required");
            }
            if (body.optString("password").isEmpty()) {
                throw new StubServer.ApiError(BAD_REQUEST, "A password is required");
            }
            if (StubServer.find(server.seed.optJSONArray("users"), "email", body.optString("email")) != null) {
                throw new StubServer.ApiError(409, "The email address is already in use");
            }
            qrTokens.remove(index);
            JSONObject created = new JSONObject()
                    .put("id", "U" + UUID.randomUUID().toString().substring(0, 8))
                    .put("email", body.optString("email"))
                    .put("name", body.optString("name"))
                    .put("password", body.optString("password"))
                    .put("state", "active")
                    .put("type", "client");
            server.seed.getJSONArray("users").put(created);
            String loginToken = UUID.randomUUID().toString();
            server.seed.getJSONObject("login_tokens").put(loginToken, created.getString("id"));
            return new JSONObject().put("login_token", loginToken);
        });
        server.on("push_token", (user, body) -> {
            requireUser(user);
            user.put("push_token", body.optString("token"));
            return new JSONObject();
        });
    }

    /** The checks of a known user's account, in the order the server makes them. */
    private static JSONObject signIn(StubServer server, JSONObject user) throws StubServer.ApiError, JSONException {
        switch (user.optString("state")) {
            case "inactive":
                throw new StubServer.ApiError(2000, "The account is no longer active");
            case "org_expired":
                throw new StubServer.ApiError(2010, "The organization has expired");
            case "locked":
                throw new StubServer.ApiError(2080, "The account is locked");
            default:
                break;
        }
        JSONArray allowedTypes = server.seed.optJSONArray("app_user_types");
        if (allowedTypes != null && indexOf(allowedTypes, user.optString("type")) < 0) {
            throw new StubServer.ApiError(2083, "Invalid account type for this app");
        }
        JSONObject profile = new JSONObject(user.toString());
        profile.remove("password");
        return new JSONObject().put("token", server.openSession(user)).put("user", profile);
    }

    static void requireUser(JSONObject user) throws StubServer.ApiError {
        if (user == null) {
            throw new StubServer.ApiError(WRONG_CREDENTIALS, "Not signed in");
        }
    }

    private static int indexOf(JSONArray items, String value) {
        for (int i = 0; items != null && i < items.length(); i++) {
            if (value.equals(items.optString(i))) {
                return i;
            }
        }
        return -1;
    }
}
