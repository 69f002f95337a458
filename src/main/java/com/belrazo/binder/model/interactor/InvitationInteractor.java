/*
 * Declares how callers read and send the signed-in user's invitations and hear about server-side
 * changes to them. A caller calls init first, so the listener gets batches of created, updated and
 * deleted invitations. It then makes its requests and calls cleanup when finished, which stops the
 * reports.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.ModelManager;
import com.belrazo.binder.model.entity.Invitation;
import com.belrazo.sdk.common.ApiCallback;

import java.util.Collection;
import java.util.List;

/**
 * The signed-in user's invitations on the server, and their changes.
 */
public interface InvitationInteractor {
    /**
     * Each change arrives as a list. A single server event can call more than one of these methods
     * in turn.
     */
    interface Listener {
        void onInvitationsCreated(List<Invitation> invitations);

        void onInvitationsUpdated(List<Invitation> invitations);

        void onInvitationsDeleted(List<Invitation> invitations);
    }

    /** Starts reporting changes to {@code listener}. */
    void init(ModelManager modelManager, Listener listener);

    /** All invitations, hidden ones included. */
    void retrieveInvitations(ApiCallback<Collection<Invitation>> callback);

    /** The number of invitations the server counts for the user (hidden ones left out). */
    void retrieveInvitationTotal(ApiCallback<Integer> callback);

    /** Sends the invitation (again); it is pending afterwards. */
    void sendInvitation(Invitation invitation, ApiCallback<Void> callback);

    /**
     * Ends the reports that init started. After it runs, the listener is not called again.
     */
    void cleanup();
}
