/*
 * Drives the contacts screen by posting to the contacts, contacts_suggested and contacts_search
 * endpoints through SdkClient. Two Paging records track the contact list and the search
 * separately. A first page replaces the view's list, and later pages go to the callback as
 * additions. Client contacts also append pending external invitations to their first page. The
 * view and callback may be null when an answer arrives, after onViewDestroy or cleanup, so each
 * use is checked.
 */
package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.model.entity.ContactInfo;
import com.belrazo.binder.model.entity.Invitation;
import com.belrazo.binder.model.interactor.InvitationInteractor;
import com.belrazo.binder.model.interactor.InvitationInteractorImpl;
import com.belrazo.core.Core;
import com.belrazo.isdk.SdkClient;
import com.belrazo.sdk.common.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Loads contacts, suggested contacts and search results from the server, a page of
 * {@link #PAGE_SIZE} at a time. While searching, loaded contacts are kept but not shown, and
 * search results that arrive after the search ended are dropped.
 */
public class ContactsPresenterImpl implements ContactsContract.Presenter {
    /**
     * Sent as size on every page; next advances by what actually arrived, so a short page skips
     * nothing.
     */
    static final int PAGE_SIZE = 10;

    private ContactsContract.Presenter.Callback callback;
    private ContactsContract.ContactsView view;
    private final InvitationInteractor invitations = new InvitationInteractorImpl();
    /**
     * While true, contact pages still load and reach the contact manager, but neither they nor
     * suggestions are shown.
     */
    private boolean searchMode;

    private ContactScope scope = ContactScope.ALL;
    /**
     * Set only by loadClientContacts; makes the first page include pending external invitations.
     */
    private boolean clientContacts;
    private final Paging contactPaging = new Paging();

    private String searchQuery;
    private ContactScope searchScope = ContactScope.ALL;
    private final Paging searchPaging = new Paging();

    /** Where the next page starts, and whether one is on its way. */
    private static class Paging {
        /**
         * Previous start plus the count received; e.g. full pages from 0 give 10, then 20.
         */
        int next;
        /**
         * Taken from the reply's has_more; false until a reply says otherwise, so loadMore does
         * nothing before the first page arrives.
         */
        boolean hasMore;
        /**
         * Set while a request is out so loadMore and searchMore do not send the same page twice.
         */
        boolean loading;
    }

    public ContactsPresenterImpl(ContactsContract.Presenter.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void initialize(Void data) {
    }

    @Override
    public void onViewCreate(ContactsContract.ContactsView view) {
        this.view = view;
    }

    /** Tells the view the invitation total. */
    @Override
    public void onResume() {
        invitations.retrieveInvitationTotal(new ApiCallback<Integer>() {
            @Override
            public void onCompleted(Integer total) {
                // The view may be gone by the time the total arrives.
                if (view != null) {
                    view.updateInvitationCount(total);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void cleanup() {
        callback = null;
        invitations.cleanup();
    }

    @Override
    public void setSearchMode(boolean search) {
        searchMode = search;
    }

    @Override
    public void loadContacts(ContactScope scope) {
        this.scope = scope;
        clientContacts = false;
        loadFirstPage();
    }

    @Override
    public void loadClientContacts() {
        scope = ContactScope.EXTERNAL;
        clientContacts = true;
        loadFirstPage();
    }

    private void loadFirstPage() {
        // No spinner during search, since the contact results would not be shown either.
        if (view != null && !searchMode) {
            view.showProgress();
        }
        // The first page and the suggestions are separate requests that may answer in either
        // order.
        loadPage(0);
        request("contacts_suggested", new JSONObject(), new ApiCallback<List<ContactInfo>>() {
            @Override
            public void onCompleted(List<ContactInfo> suggested) {
                if (view != null && !searchMode) {
                    view.showSuggestedContacts(suggested);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    @Override
    public void loadMore() {
        // Two quick scrolls send one request, since the second finds loading set.
        if (contactPaging.hasMore && !contactPaging.loading) {
            loadPage(contactPaging.next);
        }
    }

    private void loadPage(final int start) {
        // Invitations join only the first page of client contacts, so later pages do not repeat
        // them.
        final boolean withInvitations = clientContacts && start == 0;
        contactPaging.loading = true;
        request("contacts", page(scope, start), new ApiCallback<List<ContactInfo>>() {
            @Override
            public void onCompleted(final List<ContactInfo> contacts) {
                contactPaging.loading = false;
                // Recorded before invitations are appended, so next counts only server contacts;
                // e.g. 10 contacts plus 2 invitations give next 10.
                contactPaging.next = start + contacts.size();
                if (!withInvitations) {
                    showContactPage(start, contacts);
                    return;
                }
                invitations.retrieveInvitations(new ApiCallback<Collection<Invitation>>() {
                    @Override
                    public void onCompleted(Collection<Invitation> result) {
                        // Appends to the same list, so the invitations reach the contact manager
                        // and the view along with the contacts.
                        for (Invitation invitation : result) {
                            if (invitation.getStatus() == 100 && !invitation.isHidden() && invitation.isExternal()) {
                                contacts.add(invitation);
                            }
                        }
                        showContactPage(start, contacts);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // A failed invitation fetch still shows the contacts, without invitations.
                        showContactPage(start, contacts);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Clearing loading lets a later loadMore retry the same page, next being
                // unchanged.
                contactPaging.loading = false;
                if (view != null) {
                    view.hideProgress();
                }
            }
        }, contactPaging);
    }

    private void showContactPage(int start, List<ContactInfo> contacts) {
        // Every page reaches the contact manager, even in search mode, before the view is
        // considered.
        Core.getInstance().getContactManager().addContacts(contacts);
        if (view != null) {
            view.hideProgress();
        }
        if (searchMode) {
            return;
        }
        // A first page replaces the view's list; a later page is reported as an addition, and an
        // empty later page reports nothing.
        if (start == 0) {
            if (view != null) {
                view.showContacts(contacts);
            }
        } else if (callback != null && !contacts.isEmpty()) {
            callback.onContactsAdded(contacts);
        }
    }

    @Override
    public void search(String query, ContactScope scope) {
        searchQuery = query;
        searchScope = scope;
        searchPage(0);
    }

    @Override
    public void searchMore(String query) {
        // Continues only the current query; e.g. after search("ab"), searchMore("a") is ignored.
        if (query.equals(searchQuery) && searchPaging.hasMore && !searchPaging.loading) {
            searchPage(searchPaging.next);
        }
    }

    private void searchPage(final int start) {
        // Captured so a reply can be matched against the search that is current when it arrives.
        final String query = searchQuery;
        JSONObject body = page(searchScope, start);
        try {
            body.put("query", query);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        searchPaging.loading = true;
        request("contacts_search", body, new ApiCallback<List<ContactInfo>>() {
            @Override
            public void onCompleted(List<ContactInfo> found) {
                searchPaging.loading = false;
                searchPaging.next = start + found.size();
                // Drops results once search mode is off or the query has changed; e.g. a slow
                // reply for "a" arriving after search("ab") is ignored.
                if (!searchMode || !query.equals(searchQuery)) {
                    return;
                }
                if (start == 0) {
                    if (view != null) {
                        view.showContacts(found);
                    }
                } else if (callback != null && !found.isEmpty()) {
                    callback.onContactsAdded(found);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                searchPaging.loading = false;
            }
        }, searchPaging);
    }

    /**
     * Builds the page body; e.g. scope ALL from 20 gives {scope: ALL, start: 20, size: 10}.
     */
    private static JSONObject page(ContactScope scope, int start) {
        try {
            return new JSONObject().put("scope", scope.name()).put("start", start).put("size", PAGE_SIZE);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void request(String name, JSONObject body, ApiCallback<List<ContactInfo>> callback) {
        // Used for suggestions, which have no paging to update.
        request(name, body, callback, null);
    }

    /** Asks the server for a list of contacts; {@code paging} learns whether more follow. */
    private void request(String name, JSONObject body, final ApiCallback<List<ContactInfo>> callback, final Paging paging) {
        SdkClient.getInstance().call(name, body, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JSONObject reply) {
                // A reply without a contacts array yields an empty list, which leaves next at
                // start.
                JSONArray array = reply.optJSONArray("contacts");
                List<ContactInfo> contacts = new ArrayList<>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    contacts.add(new ContactInfo(array.optJSONObject(i)));
                }
                if (paging != null) {
                    // Set before the callback runs, so the callback and any loadMore it triggers
                    // see the new value.
                    paging.hasMore = reply.optBoolean("has_more");
                }
                callback.onCompleted(contacts);
            }

            @Override
            public void onError(int code, String message) {
                // Errors pass through unchanged; resetting loading is left to the caller's
                // onError.
                callback.onError(code, message);
            }
        });
    }
}
