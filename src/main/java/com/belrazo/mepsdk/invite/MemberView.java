/*
 * Screen callbacks a member presenter uses to show the binder's members, report a finished
 * invitation and report binder deletion.
 */
package com.belrazo.mepsdk.invite;

import com.belrazo.binder.model.entity.ContactInfo;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.mvp.MvpView;

import java.util.List;

public interface MemberView extends MvpView {
    public void showMembers(List<Member> members);
    public void onInvited(List<ContactInfo> contacts);
    public void onBinderDeleted();
}
