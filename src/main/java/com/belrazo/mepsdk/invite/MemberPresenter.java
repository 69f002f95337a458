/*
 * Declares what a member screen calls on its presenter: bind it to a binder, remove members,
 * invite contacts, and release it. The generic parameters tie it to MemberView and to Binder as
 * its init data.
 */
package com.belrazo.mepsdk.invite;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.ContactInfo;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.mvp.MvpPresenter;

import java.util.List;

/**
 * The members of a binder for a {@link MemberView}: init with the binder, attach the view, and
 * destroy when done.
 */
public interface MemberPresenter extends MvpPresenter<MemberView, Binder> {
    void init(Binder binder);

    void destroy();

    void removeMembers(List<Member> members);

    void inviteContacts(List<ContactInfo> contacts);
}
