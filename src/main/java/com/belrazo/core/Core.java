/*
 * Keeps one Core per SdkClient and signed-in user: getInstance compares the current client and
 * user id with the held instance and builds a new one, with empty managers, when either has
 * changed. MembershipManager stores binders by id and checks group membership against the user id
 * the Core was made for. ContactManager stores contacts by id and answers presence and peer
 * queries. Both managers synchronize on themselves around their maps.
 */
package com.belrazo.core;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Group;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.PresenceInfo;
import com.belrazo.isdk.SdkClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the SDK knows of the signed-in user's world: the binders loaded so far and the contacts.
 * A new client or another signed-in user starts it afresh.
 */
public class Core {
    private static Core instance;
    private final SdkClient client;
    private final String userId;
    private final MembershipManager membershipManager = new MembershipManager();
    private final ContactManager contactManager = new ContactManager();

    private Core(SdkClient client, String userId) {
        this.client = client;
        this.userId = userId;
    }

    public static synchronized Core getInstance() {
        SdkClient client = SdkClient.getInstance();
        String userId = currentUserId();
        // A different client instance or user id replaces the Core and drops every binder and
        // contact loaded so far; with nobody signed in the id is empty, so the first sign-in also
        // replaces it.
        if (instance == null || instance.client != client || !instance.userId.equals(userId)) {
            instance = new Core(client, userId);
        }
        return instance;
    }

    private static String currentUserId() {
        JSONObject user = SdkClient.getInstance() == null ? null : SdkClient.getInstance().getCurrentUser();
        // A missing client, a missing user and a user without an id all give the empty string.
        return user == null ? "" : user.optString("id");
    }

    public MembershipManager getMembershipManager() {
        return membershipManager;
    }

    public ContactManager getContactManager() {
        return contactManager;
    }

    /** The binders the user has opened, and the user's membership in groups. */
    public class MembershipManager {
        private final Map<String, Binder> binders = new HashMap<>();

        public synchronized void addBinder(Binder binder) {
            // A binder whose id is already held replaces the earlier one.
            binders.put(binder.getBinderId(), binder);
        }

        public synchronized List<Binder> getBinders() {
            // Returns a copy, so callers can iterate while binders are being added; the order
            // follows the HashMap and is not fixed.
            return new ArrayList<>(binders.values());
        }

        /** Whether the signed-in user is an active member of {@code group}. */
        public boolean isMember(Group group) {
            // Not synchronized, since it reads only the group's members and the Core's final
            // userId.
            for (Member member : group.getMembers()) {
                if (member.isActive() && member.getId().equals(userId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The user's contacts, as far as they have been loaded. */
    public static class ContactManager {
        private final Map<String, Contact> contacts = new HashMap<>();

        public synchronized void addContacts(Collection<? extends Contact> added) {
            for (Contact contact : added) {
                contacts.put(contact.getId(), contact);
            }
        }

        /** The presence of the contact {@code id}, or null when it is not a contact. */
        public synchronized PresenceInfo findContact(String id) {
            final Contact contact = contacts.get(id);
            // The result is the contact's getPresenceStatus taken as a PresenceInfo, so the status
            // is read each time the PresenceInfo is called, not at lookup.
            return contact == null ? null : contact::getPresenceStatus;
        }

        /** The other member of a two-member group when that member is a contact, else null. */
        public synchronized Member getPeer(Group group) {
            Member other = group.getOtherUser();
            // A group with no other user, or whose other user is not among the loaded contacts,
            // gives null.
            return other != null && contacts.containsKey(other.getId()) ? other : null;
        }
    }
}
