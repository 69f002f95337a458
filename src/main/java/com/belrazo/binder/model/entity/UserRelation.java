/*
 * A UserProfile that compares, hashes and prints by user id only, so it can serve as a set or map
 * key for related users.
 */
package com.belrazo.binder.model.entity;

import org.json.JSONObject;

/**
 * A user the signed-in user is related to: a client of a company user, or the reverse.
 * Relations are equal when they name the same user.
 */
public class UserRelation extends UserProfile {
    public UserRelation(JSONObject data) {
        super(data);
    }

    @Override
    public boolean equals(Object o) {
        // Only another UserRelation can be equal; a plain UserProfile with the same id is not.
        return o instanceof UserRelation && getId().equals(((UserRelation) o).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public String toString() {
        return "UserRelation{" + getId() + '}';
    }
}
