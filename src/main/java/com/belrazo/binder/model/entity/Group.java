/*
 * Wraps a group's server JSON and reads its fields on each call; members are rebuilt from the
 * "members" array every time. getOtherUser drops inactive members and compares ids with the
 * SessionManager's current user to find the other side of a two-person group. The cover is cached
 * as a PNG under the app cache, named by the cover value, and downloadCover fills it through
 * Transfer. update merges newer JSON into the same wrapped object, so every holder of this group
 * sees the change.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.session.SessionManager;
import com.belrazo.binder.ui.app.BinderApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A group of members with an optional cover, as the server describes it.
 */
public class Group {
    protected final JSONObject data;

    public Group(JSONObject data) {
        this.data = data;
    }

    public String getId() {
        return data.optString("id");
    }

    public String getBinderId() {
        // Falls back to the group's own id when the JSON has no binder_id.
        return data.optString("binder_id", getId());
    }

    public String getName() {
        return data.optString("name");
    }

    /** Shows one avatar rather than up to three. */
    public boolean isSingleCover() {
        return data.optBoolean("single_cover");
    }

    /** A binder that copies a team's conversation; the team is one of its members. */
    public boolean isCcBinder() {
        return data.optBoolean("cc_binder");
    }

    /** A new list each call. */
    public List<Member> getMembers() {
        List<Member> members = new ArrayList<>();
        JSONArray array = data.optJSONArray("members");
        for (int i = 0; array != null && i < array.length(); i++) {
            members.add(new Member(array.optJSONObject(i)));
        }
        return members;
    }

    /** In a group of two active members, the one who is not the signed-in user; else null. */
    public Member getOtherUser() {
        List<Member> members = getMembers();
        // Inactive members are removed before counting, so a group of three with one inactive
        // member still counts as two.
        for (Iterator<Member> it = members.iterator(); it.hasNext(); ) {
            if (!it.next().isActive()) {
                it.remove();
            }
        }
        UserProfile me = SessionManager.getInstance().getCurrentUser();
        // Returns null when no user is signed in, or when the count after filtering is not exactly
        // two.
        if (members.size() != 2 || me == null) {
            return null;
        }
        if (members.get(0).getId().equals(me.getId())) {
            return members.get(1);
        }
        // When neither of the two members is the signed-in user, there is no other user to pick.
        return members.get(1).getId().equals(me.getId()) ? members.get(0) : null;
    }

    public boolean hasCover() {
        // A missing cover reads as an empty string through optString, so the group has no cover.
        return !data.optString("cover").isEmpty();
    }

    /** The cover once downloaded, else null. */
    public String getCoverPath() {
        File file = coverFile();
        return file.exists() ? file.getPath() : null;
    }

    public void downloadCover(Transfer.TransferListener listener) {
        // The cover value serves both as the object id sent to the server and as the cached file
        // name.
        Transfer.download(data.optString("cover"), coverFile(), listener);
    }

    private File coverFile() {
        return new File(BinderApplication.getContext().getCacheDir(), "covers/" + data.optString("cover") + ".png");
    }

    /** Takes the server's newer description of this group. */
    public void update(JSONObject fresh) {
        // Copies every key of fresh over the existing data and adds new keys. Keys missing from
        // fresh are kept, not removed.
        for (Iterator<String> keys = fresh.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                data.put(key, fresh.get(key));
            } catch (org.json.JSONException e) {
                // A JSONException is rethrown unchecked, so callers need not declare it.
                throw new IllegalStateException(e);
            }
        }
    }
}
