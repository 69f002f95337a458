/*
 * Copies the contacts fragment's search flag and query into a Bundle on save and back onto the
 * fragment on restore. Both sides use the same two keys, so a key renamed on one side must be
 * renamed on the other.
 */
package com.belrazo.mepsdk.contacts;

import android.os.Bundle;

/**
 * The state of {@link ContactsFragment} kept across its re-creation: the search and its query.
 */
final class ContactsState {
    private ContactsState() {
    }

    static final class Bundler {
        private static final String SEARCH_MODE = "contacts_search_mode";
        private static final String SEARCH_QUERY = "contacts_search_query";

        private Bundler() {
        }

        static void save(ContactsFragment fragment, Bundle outState) {
            outState.putBoolean(SEARCH_MODE, fragment.searchMode);
            outState.putString(SEARCH_QUERY, fragment.searchQuery);
        }

        /** Does nothing without a saved state. */
        static void restore(ContactsFragment fragment, Bundle savedState) {
            if (savedState != null) {
                fragment.searchMode = savedState.getBoolean(SEARCH_MODE);
                // A query saved as null, or a bundle without this key, restores as an empty
                // string, so the fragment never gets a null query from here.
                fragment.searchQuery = savedState.getString(SEARCH_QUERY, "");
            }
        }
    }
}
