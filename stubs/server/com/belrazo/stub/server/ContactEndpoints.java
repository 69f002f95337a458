/*
 * Part of the stand-in server (see StubServer): contacts (paged, searched by scope), suggested
 * contacts, company users, invitations, binder members and avatars. Seed keys: "contacts",
 * "suggested_contacts" and "invitations" (each entry with its "owner" user id), "company_users",
 * "binders" (with "members") and "avatars" (id -> base64 PNG).
 */
package com.belrazo.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ContactEndpoints {
    private static final int NOT_FOUND = 404;

    private ContactEndpoints() {
    }

    static void register(final StubServer server) {
        server.on("contacts", (user, body) -> {
            AuthEndpoints.requireUser(user);
            return page(inScope(owned(server, "contacts", user), user, body.optString("scope")), body);
        });
        server.on("contacts_search", (user, body) -> {
            AuthEndpoints.requireUser(user);
            Map<String, JSONObject> people = new LinkedHashMap<>();
            for (JSONObject contact : owned(server, "contacts", user)) {
                people.put(contact.optString("id"), contact);
            }
            if ("internal".equals(user.optString("type"))) {
                JSONArray company = server.seed.optJSONArray("company_users");
                for (int i = 0; company != null && i < company.length(); i++) {
                    people.putIfAbsent(company.getJSONObject(i).optString("id"), company.getJSONObject(i));
                }
            }
            people.remove(user.optString("id"));
            String query = body.optString("query").toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject person : people.values()) {
                if (person.optString("name").toLowerCase(Locale.ROOT).contains(query)
                        || person.optString("email").toLowerCase(Locale.ROOT).contains(query)) {
                    found.add(person);
                }
            }
            return page(inScope(found, user, body.optString("scope")), body);
        });
        server.on("contacts_suggested", (user, body) -> {
            AuthEndpoints.requireUser(user);
            return new JSONObject().put("contacts", new JSONArray(owned(server, "suggested_contacts", user)));
        });
        server.on("invitations", (user, body) -> {
            AuthEndpoints.requireUser(user);
            List<JSONObject> invitations = owned(server, "invitations", user);
            int total = 0;
            for (JSONObject invitation : invitations) {
                total += invitation.optBoolean("hidden") ? 0 : 1;
            }
            return new JSONObject().put("invitations", new JSONArray(invitations)).put("total", total);
        });
        server.on("invitation_send", (user, body) -> {
            AuthEndpoints.requireUser(user);
            JSONObject invitation = StubServer.find(server.seed.optJSONArray("invitations"), "id", body.optString("id"));
            if (invitation == null || !invitation.optString("owner").equals(user.optString("id"))) {
                throw new StubServer.ApiError(NOT_FOUND, "No such invitation");
            }
            invitation.put("status", 100).put("sent_count", invitation.optInt("sent_count") + 1);
            server.publish("invitations", new JSONObject().put("owner", user.optString("id"))
                    .put("updated", new JSONArray().put(withoutOwner(invitation))));
            return new JSONObject().put("invitation", withoutOwner(invitation));
        });
        server.on("binder", (user, body) -> {
            AuthEndpoints.requireUser(user);
            return new JSONObject().put("binder", binder(server, body));
        });
        server.on("binder_member_remove", (user, body) -> {
            AuthEndpoints.requireUser(user);
            JSONObject binder = binder(server, body);
            JSONArray members = binder.getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                if (members.getJSONObject(i).optString("id").equals(body.optString("member_id"))) {
                    JSONObject removed = (JSONObject) members.remove(i);
                    server.publish("binder_members", new JSONObject().put("binder_id", binder.optString("id"))
                            .put("deleted", new JSONArray().put(removed)));
                    return new JSONObject();
                }
            }
            throw new StubServer.ApiError(NOT_FOUND, "No such member");
        });
        server.on("binder_invite", (user, body) -> {
            AuthEndpoints.requireUser(user);
            JSONObject binder = binder(server, body);
            JSONArray members = binder.getJSONArray("members");
            JSONArray created = new JSONArray();
            JSONArray users = server.seed.optJSONArray("users");
            for (Object id : list(body.optJSONArray("user_ids"))) {
                JSONObject found = StubServer.find(users, "id", (String) id);
                if (found == null) {
                    found = StubServer.find(server.seed.optJSONArray("company_users"), "id", (String) id);
                }
                if (found == null) {
                    throw new StubServer.ApiError(NOT_FOUND, "No such user: " + id);
                }
                addMember(members, created, userMember(found));
            }
            for (Object email : list(body.optJSONArray("emails"))) {
                JSONObject found = StubServer.find(users, "email", (String) email);
                addMember(members, created, found != null ? userMember(found)
                        : guestMember().put("email", email));
            }
            for (Object phone : list(body.optJSONArray("phones"))) {
                addMember(members, created, guestMember().put("phone", phone));
            }
            server.publish("binder_members", new JSONObject().put("binder_id", binder.optString("id")).put("created", created));
            return new JSONObject().put("members", created);
        });
        server.on("avatar", (user, body) -> {
            AuthEndpoints.requireUser(user);
            JSONObject avatars = server.seed.optJSONObject("avatars");
            String data = avatars == null ? null : avatars.optString(body.optString("id"), null);
            if (data == null) {
                throw new StubServer.ApiError(NOT_FOUND, "No avatar");
            }
            return new JSONObject().put("data", data);
        });
    }

    /** The entries of seed list {@code key} that belong to {@code user}, by name. */
    private static List<JSONObject> owned(StubServer server, String key, JSONObject user) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray items = server.seed.optJSONArray(key);
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.getJSONObject(i).optString("owner").equals(user.optString("id"))) {
                result.add(withoutOwner(items.getJSONObject(i)));
            }
        }
        result.sort(Comparator.comparing(item -> item.optString("name")));
        return result;
    }

    private static JSONObject withoutOwner(JSONObject item) throws JSONException {
        JSONObject copy = new JSONObject(item.toString());
        copy.remove("owner");
        return copy;
    }

    /** Scopes are the asker's view: INTERNAL keeps the asker's own side, EXTERNAL the other side, anything else all. */
    private static List<JSONObject> inScope(List<JSONObject> people, JSONObject asker, String scope) {
        String own = asker.optString("type");
        String other = "internal".equals(own) ? "client" : "internal";
        String type = "INTERNAL".equals(scope) ? own : "EXTERNAL".equals(scope) ? other : null;
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject person : people) {
            if (type == null || type.equals(person.optString("type"))) {
                result.add(person);
            }
        }
        return result;
    }

    private static JSONObject page(List<JSONObject> items, JSONObject body) throws JSONException {
        int start = Math.max(0, body.optInt("start"));
        int end = Math.min(items.size(), start + body.optInt("size", 20));
        JSONArray page = new JSONArray();
        for (int i = start; i < end; i++) {
            page.put(items.get(i));
        }
        return new JSONObject().put("contacts", page).put("has_more", end < items.size());
    }

    private static JSONObject binder(StubServer server, JSONObject body) throws StubServer.ApiError {
        JSONObject binder = StubServer.find(server.seed.optJSONArray("binders"), "id", body.optString("binder_id"));
        if (binder == null) {
            throw new StubServer.ApiError(NOT_FOUND, "No such binder");
        }
        return binder;
    }

    private static List<Object> list(JSONArray array) {
        List<Object> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(array.opt(i));
        }
        return result;
    }

    private static JSONObject userMember(JSONObject user) throws JSONException {
        return new JSONObject().put("id", user.optString("id")).put("name", user.optString("name"))
                .put("email", user.optString("email")).put("registered", true).put("active", true)
                .put("created_time", System.currentTimeMillis());
    }

    /** Someone invited by email or phone: not a user yet, so not active. */
    private static JSONObject guestMember() throws JSONException {
        return new JSONObject().put("id", "M" + System.nanoTime()).put("registered", false).put("active", false)
                .put("created_time", System.currentTimeMillis());
    }

    /** Adds {@code member} unless someone with its id or email is a member already. */
    private static void addMember(JSONArray members, JSONArray created, JSONObject member) throws JSONException {
        for (int i = 0; i < members.length(); i++) {
            JSONObject existing = members.getJSONObject(i);
            if (existing.optString("id").equals(member.optString("id"))
                    || (!member.optString("email").isEmpty() && existing.optString("email").equals(member.optString("email")))) {
                return;
            }
        }
        members.put(member);
        created.put(member);
    }
}
