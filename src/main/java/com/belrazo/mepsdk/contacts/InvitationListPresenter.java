/*
 * Loads invitations through an InvitationInteractor, drops hidden ones and splits the rest by
 * status for the view. Status 100 goes to the pending list, status 0 goes to the external list,
 * and other statuses are dropped. initialize must run before onViewCreate, since loading does
 * nothing while no interactor exists. Any create, update or delete the interactor reports triggers
 * a full reload rather than applying the change. cleanup releases the interactor and empties both
 * lists.
 */
package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.model.ModelManager;
import com.belrazo.binder.model.entity.Invitation;
import com.belrazo.binder.model.interactor.InvitationInteractor;
import com.belrazo.binder.model.interactor.InvitationInteractorImpl;
import com.belrazo.logging.Logger;
import com.belrazo.logging.LoggerFactory;
import com.belrazo.sdk.common.ApiCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class InvitationListPresenter implements InvitationInteractor.Listener, InvitationsContract.Presenter {
    private static final String TAG = "k";
    private static Logger logger = LoggerFactory.getLogger(InvitationListPresenter.class);

    private InvitationsContract.View view;
    private InvitationInteractor invitationProvider;
    /**
     * The view receives these same list objects, so every reload also clears the lists the view
     * was handed.
     */
    private List<Invitation> memberInvitations = new ArrayList<>();
    private List<Invitation> externalInvitations = new ArrayList<>();

    @Override
    public void initialize(Void aVoid) {

        invitationProvider = new InvitationInteractorImpl();
        invitationProvider.init(ModelManager.getInstance(), this);
    }

    @Override
    public void onViewDestroy() {

    }

    @Override
    public void cleanup() {
        if (invitationProvider != null) {
            invitationProvider.cleanup();
            // Nulled so a later load, for example from a late callback, sends no request until
            // initialize runs again.
            invitationProvider = null;
        }

        memberInvitations.clear();
        externalInvitations.clear();
    }

    @Override
    public void onViewCreate(InvitationsContract.View view) {
        this.view = view;
        loadInvitations();
    }

    private void loadInvitations() {
        // Results are appended in the callback, so without clearing here every reload would
        // duplicate entries.
        memberInvitations.clear();
        externalInvitations.clear();

        if (invitationProvider != null) {
            invitationProvider.retrieveInvitations(new ApiCallback<Collection<Invitation>>() {
                @Override
                public void onCompleted(Collection<Invitation> invitationList) {
                    splitInvitations(invitationList);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }

                public void splitInvitations(Collection<Invitation> invitationList) {
                    // Hidden invitations are removed from a copy, leaving the interactor's
                    // collection untouched.
                    List<Invitation> invitations = new ArrayList<>(invitationList);
                    Iterator<Invitation> iterator = invitations.iterator();
                    while (iterator.hasNext()) {
                        Invitation invitation = iterator.next();
                        if (invitation.isHidden()) {
                            iterator.remove();
                        }
                    }

                    for (Invitation invitation : invitations) {
                        if (invitation.getStatus() == 100) {
                            memberInvitations.add(invitation);
                        } else if (invitation.getStatus() == 0) {
                            externalInvitations.add(invitation);
                        }
                    }

                    // Without a view, the split results stay in the lists but are not shown.
                    if (view != null) {
                        view.showPendingInvitations(memberInvitations);
                        view.showInitInvitations(externalInvitations);
                    }
                }
            });
        }

    }

    /**
     * The changed invitations passed in are ignored; the whole set is fetched and split again, as
     * in the other two callbacks.
     */
    @Override
    public void onInvitationsCreated(List<Invitation> invitations) {

        loadInvitations();
    }

    @Override
    public void onInvitationsUpdated(List<Invitation> invitations) {

        loadInvitations();
    }

    @Override
    public void onInvitationsDeleted(List<Invitation> invitations) {

        loadInvitations();
    }
}
