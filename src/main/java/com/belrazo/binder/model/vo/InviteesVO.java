/*
 * Carries three lists of invitees, each starting empty, which InviteModelImpl turns into the
 * user_ids, emails and phones arrays of one request. Getters return the stored list itself and
 * setters keep the caller's list as given. Changes made through either side therefore show up on
 * the other.
 */
package com.belrazo.binder.model.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Who to invite: users by id, others by email or phone number.
 */
public class InviteesVO {
    private List<String> emails = new ArrayList<>();
    private List<String> phoneNumbers = new ArrayList<>();
    private List<String> userIds = new ArrayList<>();

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }
}
