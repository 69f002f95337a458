/*
 * Pairs a view that receives whole contact lists with a presenter that loads them from the server
 * and reports later changes through its callback. The view is attached in onViewCreate and
 * detached in onViewDestroy, and cleanup ends the presenter. Loads come in first-page and
 * next-page pairs: loadContacts or loadClientContacts, then loadMore, and search, then searchMore
 * with the same query.
 */
package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.model.entity.ContactInfo;

import java.util.List;

/**
 * Contract of the contacts screen. The view gets whole lists; the presenter's callback gets the
 * changes to them (further pages among them).
 */
public interface ContactsContract {

    interface Presenter extends ContactFilters {

        /**
         * Later pages arrive here as additions, while a first page goes to the view as a whole
         * list.
         */
        interface Callback {
            void onContactsAdded(List<? extends ContactInfo> data);

            void onContactsRemoved(List<? extends ContactInfo> data);

            void onContactsUpdated(List<? extends ContactInfo> data);

            void onSuggestedContactsAdded(List<ContactInfo> addedContacts);

            void onSuggestedContactsUpdated(List<ContactInfo> changedContacts);

            void onSuggestedContactsRemoved(List<ContactInfo> removedContacts);
        }

        void initialize(Void data);

        void onViewCreate(ContactsView view);

        void onResume();

        void onViewDestroy();

        void cleanup();

        /** The first page of contacts in {@code scope}, and the suggested contacts. */
        void loadContacts(ContactScope scope);

        /** The first page of client contacts with the pending invitations, and the suggested contacts. */
        void loadClientContacts();

        /** The next page of what was loaded last. */
        void loadMore();

        /**
         * While on, contact lists are kept out of the view so search results own it.
         */
        void setSearchMode(boolean search);

        /** The first page of people matching {@code query} in {@code scope}. */
        void search(String query, ContactScope scope);

        /** The next page of the search for {@code query}. */
        void searchMore(String query);
    }

    interface ContactsView {
        void showContacts(List<? extends ContactInfo> data);

        void showSuggestedContacts(List<? extends ContactInfo> data);

        void showProgress();

        void hideProgress();

        /**
         * Receives the total of invitations to show as a count.
         */
        void updateInvitationCount(int total);
    }
}
