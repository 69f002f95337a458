/*
 * Presenter for a binder's member screen: it keeps the view supplied with the current member list,
 * removes members on request and sends invitations. init must run before attachView, because
 * attachView installs a listener on the member model that init creates and then initializes that
 * model with the binder. Load, update, create and delete events each reload the whole list through
 * loadMembers. Invitations arrive as bus events once init has registered this object, and destroy
 * cleans up both models and unregisters it.
 */
package com.belrazo.mepsdk.invite;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.ContactInfo;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserProfile;
import com.belrazo.binder.model.interactor.BinderMemberModel;
import com.belrazo.binder.model.interactor.BinderMemberModelImpl;
import com.belrazo.binder.model.interactor.InviteModel;
import com.belrazo.binder.model.interactor.InviteModelImpl;
import com.belrazo.binder.model.session.SessionManager;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.event.ActionEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MemberPresenterImpl implements MemberPresenter {
    private static final String TAG = "k";
    private InviteModel inviteModel;
    private UserProfile currentUser;
    private Binder binder;
    private BinderMemberModel binderMemberModel;
    /**
     * Null between detachView and the next attachView; async results that arrive then are dropped
     * by the null checks.
     */
    private MemberView view;

    @Override
    public void init(Binder b) {
        BusProvider.getInstance().register(this);
        inviteModel = createModel();
        currentUser = SessionManager.getInstance().getCurrentUser();
        binder = b;
        binderMemberModel = new BinderMemberModelImpl();
    }

    /**
     * Overriding this changes which invite model init installs.
     */
    InviteModel createModel() {
        return new InviteModelImpl();
    }

    @Override
    public void attachView(MemberView v) {
        view = v;
        binderMemberModel.setBinderMemberListener(new BinderMemberModel.BinderMemberListener() {
            @Override
            public void onBinderLoaded(boolean success) {
                // The list is read back through getMembers rather than taken from the event, so
                // every event leads to a full refresh.
                loadMembers();
            }

            @Override
            public void onMembersUpdated(List<Member> members) {
                loadMembers();
            }

            @Override
            public void onMembersCreated(List<Member> members) {
                loadMembers();
            }

            @Override
            public void onMembersDeleted(List<Member> members) {
                loadMembers();
            }

            @Override
            public void onMemberChanged(BinderMemberModel.MemberChange memberChange) {
            }

            @Override
            public void onBinderCoverUpdated() {

            }

            @Override
            public void onBinderDeleted() {
                Log.d(TAG, "onBinderDeleted");
                if (view != null) {
                    view.onBinderDeleted();
                }
            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onMemberReadUpdated(Member member, long messageTimestamp) {

            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMessage) {

            }

            @Override
            public void onBinderError(int errorCode, String errorMessage) {

            }

        });
        // Setting the listener before initialize lets it receive whatever callbacks initialize
        // triggers.
        binderMemberModel.initialize(binder, null);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * Both models are cleaned up and nulled before unregistering from the bus. After this,
     * removeMembers and loadMembers do nothing.
     */
    @Override
    public void destroy() {
        if (inviteModel != null) {
            inviteModel.cleanup();
            inviteModel = null;
        }

        if (currentUser != null) {
            currentUser = null;
        }

        if (binderMemberModel != null) {
            binderMemberModel.cleanup();
            binderMemberModel = null;
        }

        BusProvider.getInstance().unregister(this);
    }

    /**
     * Other event ids are ignored. The event data is cast to a ContactInfo list without a check.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            // Event carrying the contacts to invite
            case 105:
                inviteContacts((List<ContactInfo>) event.getData());
                break;
        }
    }

    /**
     * Sends one remove request per member. Each succeeds or fails on its own, and failures are
     * only logged. Nothing is sent once destroy has cleared the model.
     */
    @Override
    public void removeMembers(List<Member> memberList) {
        for (Member user : memberList) {
            if (binderMemberModel != null) {
                binderMemberModel.removeMember(user, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.d(TAG, "removeMember success");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "removeMember errorCode{} message{}", errorCode, message);
                    }
                });
            }
        }
    }

    /**
     * Does nothing if the list or binder is null. A UserProfile or a registered Member is invited
     * by user id. Any other entry is invited by email, or by phone only when email is empty. Null
     * entries and entries with neither are skipped. Example: a profile P, an unregistered member
     * with email e and a contact with only phone p send users [P's id], emails [e], phones [p].
     */
    public void inviteContacts(final List<ContactInfo> contacts) {
        if (contacts != null && binder != null) {
            List<String> emails = new ArrayList<>();
            List<String> phones = new ArrayList<>();
            List<String> users = new ArrayList<>();

            for (ContactInfo contact : contacts) {
                if (contact == null) continue;
                if (contact.getUserObject() instanceof UserProfile) {
                    UserProfile ue = (UserProfile) contact.getUserObject();
                    users.add(ue.getId());
                } else if (contact.getUserObject() instanceof Member
                        && ((Member) contact.getUserObject()).isRegistered()) {
                    Member member = (Member) contact.getUserObject();
                    UserProfile ue = member.getUser();
                    users.add(ue.getId());
                } else {
                    String email = contact.getEmail();
                    String phone = contact.getPhoneNumber();

                    if (!TextUtils.isEmpty(email)) {
                        emails.add(email);
                    } else if (!TextUtils.isEmpty(phone)) {
                        phones.add(phone);
                    }
                }
            }

            InviteesVO inviteesVO = new InviteesVO();
            inviteesVO.setEmails(emails);
            inviteesVO.setPhoneNumbers(phones);
            inviteesVO.setUserIds(users);

            inviteModel.invite(binder, null, inviteesVO, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(TAG, "inviteToMeet success");
                    if (view != null) {
                        // The view receives the list as passed in, skipped entries included.
                        view.onInvited(contacts);
                    }
                }

                @Override
                public void onError(int errCode, String error) {
                    Log.e(TAG, "inviteToMeet errorCode{} message{}", errCode, error);
                }
            });
        }
    }

    /**
     * Fetches the full list from the model and hands it to the view, or hands it the error message
     * on failure.
     */
    private void loadMembers() {
        if (binderMemberModel != null) {
            binderMemberModel.getMembers(new ApiCallback<List<Member>>() {

                @Override
                public void onCompleted(List<Member> result) {
                    if (view != null) {
                        view.showMembers(result);
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    Log.e(TAG, "getMembers errorCode{} message{}", errorCode, msg);
                    if (view != null) {
                        view.showError(msg);
                    }
                }
            });
        }
    }
}
