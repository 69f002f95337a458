/*
 * Part of the stand-in server (see StubServer): relations between company users and clients,
 * and relation binders with their members. Seed keys "relations" (user id -> related user ids)
 * and "relation_binders" ({id, name, owner, members: [user ids]}). Changes are published as
 * events: "user_binders" (the binder's data, as "user_binders" answers it) and "relations"
 * ({user_id, relation, deleted}).
 */
package com.belrazo.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RelationEndpoints {
    private RelationEndpoints() {
    }

    static void register(final StubServer server) {
        server.on("relations", (user, body) -> {
            AuthEndpoints.requireUser(user);
            JSONArray ids = relationsOf(server, user.optString("id"));
            JSONArray relations = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                relations.put(userJson(server, ids.optString(i)));
            }
            return new JSONObject().put("relations", relations);
        });
        server.on("user_binders", (user, body) -> {
            AuthEndpoints.requireUser(user);
            JSONArray binders = server.seed.optJSONArray("relation_binders");
            JSONArray mine = new JSONArray();
            for (int i = 0; binders != null && i < binders.length(); i++) {
                JSONObject binder = binders.getJSONObject(i);
                if (contains(binder.getJSONArray("members"), user.optString("id"))) {
                    mine.put(binderJson(server, binder));
                }
            }
            return new JSONObject().put("binders", mine);
        });
        // The owner sets the binder's members.
        server.on("relation_binder_members", (user, body) -> {
            AuthEndpoints.requireUser(user);
            JSONObject binder = StubServer.find(server.seed.optJSONArray("relation_binders"), "id", body.optString("binder_id"));
            if (binder == null) {
                throw new StubServer.ApiError(404, "No such binder");
            }
            if (!binder.optString("owner").equals(user.optString("id"))) {
                throw new StubServer.ApiError(403, "Only the owner can change the members");
            }
            binder.put("members", body.getJSONArray("members"));
            server.publish("user_binders", binderJson(server, binder));
            return new JSONObject();
        });
        // Ends the relation between the caller and user_id, on both sides.
        server.on("relation_remove", (user, body) -> {
            AuthEndpoints.requireUser(user);
            String me = user.optString("id");
            String other = body.optString("user_id");
            if (!remove(relationsOf(server, me), other) | !remove(relationsOf(server, other), me)) {
                throw new StubServer.ApiError(404, "No such relation");
            }
            server.publish("relations", removedRelationEvent(server, me, other));
            server.publish("relations", removedRelationEvent(server, other, me));
            return new JSONObject();
        });
    }

    private static JSONArray relationsOf(StubServer server, String userId) throws JSONException {
        JSONObject relations = server.seed.optJSONObject("relations");
        if (relations == null) {
            relations = new JSONObject();
            server.seed.put("relations", relations);
        }
        if (!relations.has(userId)) {
            relations.put(userId, new JSONArray());
        }
        return relations.getJSONArray(userId);
    }

    private static JSONObject removedRelationEvent(StubServer server, String userId, String relatedId) throws JSONException {
        return new JSONObject().put("id", "relation:" + userId + ":" + relatedId).put("user_id", userId)
                .put("relation", userJson(server, relatedId)).put("deleted", true);
    }

    /** A user as others see it: no password, no push token. */
    private static JSONObject userJson(StubServer server, String id) throws JSONException {
        JSONObject user = StubServer.find(server.seed.optJSONArray("users"), "id", id);
        JSONObject result = new JSONObject().put("id", id);
        for (String key : new String[]{"name", "email", "type"}) {
            result.put(key, user == null ? "" : user.optString(key));
        }
        return result;
    }

    private static JSONObject binderJson(StubServer server, JSONObject binder) throws JSONException {
        JSONArray ids = binder.getJSONArray("members");
        JSONArray members = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            members.put(userJson(server, ids.getString(i)).put("owner", ids.getString(i).equals(binder.optString("owner"))));
        }
        return new JSONObject().put("id", binder.optString("id")).put("name", binder.optString("name"))
                .put("relation", true).put("members", members);
    }

    private static boolean contains(JSONArray items, String value) {
        for (int i = 0; i < items.length(); i++) {
            if (value.equals(items.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean remove(JSONArray items, String value) {
        for (int i = 0; i < items.length(); i++) {
            if (value.equals(items.optString(i))) {
                items.remove(i);
                return true;
            }
        }
        return false;
    }
}
