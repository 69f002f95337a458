/*
 * Reads a person's fields from the server JSON on each call. The avatar is a PNG under the app
 * cache's avatars directory, named by the person's id. downloadAvatar writes that file through
 * Transfer, so getAvatarPath returns null until a download has succeeded. Equality and hash code
 * go by id only.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.ui.app.BinderApplication;

import org.json.JSONObject;

import java.io.File;

/**
 * A person as the server describes it: id, name, email, presence and avatar.
 */
public class Contact {
    protected final JSONObject data;

    public Contact(JSONObject data) {
        this.data = data;
    }

    public String getId() {
        return data.optString("id");
    }

    public String getName() {
        return data.optString("name");
    }

    public String getEmail() {
        return data.optString("email");
    }

    public int getPresenceStatus() {
        return data.optInt("presence");
    }

    /** The avatar once downloaded, else null. */
    public String getAvatarPath() {
        File file = avatarFile();
        return file.exists() ? file.getPath() : null;
    }

    public void downloadAvatar(Transfer.TransferListener listener) {
        Transfer.download(getId(), avatarFile(), listener);
    }

    private File avatarFile() {
        // The file name is the id, so two contacts with the same id share one cached avatar.
        return new File(BinderApplication.getContext().getCacheDir(), "avatars/" + getId() + ".png");
    }

    /** The server's description of this person. */
    public JSONObject toJson() {
        // Returns the wrapped object itself, so changes made to it show in this contact.
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Contact && getId().equals(((Contact) o).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
