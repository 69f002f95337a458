package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.model.entity.InvitedContact;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * Contract for the invitations screen: the presenter pushes two lists, pending invitations and
 * init invitations.
 */
interface InvitationsContract {

    interface Presenter extends MvpPresenter<View2, Void> {
    }

    interface View2 extends MvpView {

        void showPendingInvitations(List<InvitedContact> pendingInvitationList);

        void showInitInvitations(List<InvitedContact> initInvitationList);
    }
}
