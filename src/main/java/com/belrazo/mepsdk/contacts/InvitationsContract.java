/*
 * Pairs the invitations presenter with its view, which receives two lists of invitations: the
 * pending list and the init list, each through its own method.
 */
package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.model.entity.Invitation;
import com.belrazo.binder.ui.mvp.MvpPresenter;
import com.belrazo.binder.ui.mvp.MvpView;

import java.util.List;

interface InvitationsContract {

    interface Presenter extends MvpPresenter<View, Void> {
    }

    interface View extends MvpView {

        void showPendingInvitations(List<Invitation> pendingInvitationList);

        void showInitInvitations(List<Invitation> initInvitationList);
    }
}
