/*
 * Part of the stand-in server (see StubServer): the password policy and password changes.
 */
package com.belrazo.stub.server;

import org.json.JSONObject;

final class ProfileEndpoints {
    /** The current password given with a change is not the user's. */
    static final int PASSWORD_NOT_MATCH = 400;
    /** The new password breaks the password policy. */
    static final int POLICY_NOT_MET = 412;

    private ProfileEndpoints() {
    }

    static void register(final StubServer server) {
        server.on("password_policy", (user, body) -> {
            AuthEndpoints.requireUser(user);
            return new JSONObject().put("policy", server.seed.getJSONObject("password_policy"));
        });
        server.on("change_password", (user, body) -> {
            AuthEndpoints.requireUser(user);
            if (!user.optString("password").equals(body.optString("current_password"))) {
                throw new StubServer.ApiError(PASSWORD_NOT_MATCH, "Password not match");
            }
            String password = body.optString("new_password");
            if (!meetsPolicy(password, server.seed.getJSONObject("password_policy"))) {
                throw new StubServer.ApiError(POLICY_NOT_MET, "The new password does not meet the password rules");
            }
            user.put("password", password);
            return new JSONObject();
        });
    }

    private static boolean meetsPolicy(String password, JSONObject policy) {
        String special = policy.optString("special_characters");
        return password.length() >= policy.optInt("character")
                && count(password, "abcdefghijklmnopqrstuvwxyz") >= policy.optInt("lowercase")
                && count(password, "ABCDEFGHIJKLMNOPQRSTUVWXYZ") >= policy.optInt("uppercase")
                && count(password, "0123456789") >= policy.optInt("digit")
                && count(password, special) >= policy.optInt("special");
    }

    private static int count(String password, String characters) {
        int n = 0;
        for (char c : password.toCharArray()) {
            if (characters.indexOf(c) >= 0) {
                n++;
            }
        }
        return n;
    }
}
