/*
 * Contract for loading one binder, listing and removing its members, and reporting binder and
 * member changes to one listener. In the implementation, a listener set before initialize also
 * receives the load outcome. Changes are reported until cleanup, and results come back through
 * ApiCallback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

/**
 * The members of one binder on the server, and their changes.
 */
public interface BinderMemberModel {

    /** One member that joined ({@link #CREATED}) or left ({@link #DELETED}). */
    class MemberChange {
        /**
         * The two values of getKind; each change carries exactly one of them.
         */
        public static final int CREATED = 1;
        public static final int DELETED = 2;
        private final Member member;
        private final int kind;

        public MemberChange(Member member, int kind) {
            this.member = member;
            this.kind = kind;
        }

        public Member getMember() {
            return member;
        }

        public int getKind() {
            return kind;
        }
    }

    /**
     * Receives a binder's load outcome and its member and binder changes; which of these get
     * called is up to the implementation.
     */
    interface BinderMemberListener {
        void onBinderLoaded(boolean success);

        void onMembersUpdated(List<Member> members);

        void onMembersCreated(List<Member> members);

        void onMembersDeleted(List<Member> members);

        void onMemberChanged(MemberChange memberChange);

        void onBinderCoverUpdated();

        void onBinderDeleted();

        void onBinderUpToDate();

        void onBinderUpdated();

        void onMemberReadUpdated(Member member, long messageTimestamp);

        void onBinderLoadFailed(int errorCode, String errorMessage);

        void onBinderError(int errorCode, String errorMessage);
    }

    /**
     * Replaces any earlier listener, so only one listener is served at a time.
     */
    void setBinderMemberListener(BinderMemberListener listener);

    /** Loads {@code binder} from the server and starts reporting its changes; {@code callback} may be null. */
    void initialize(Binder binder, ApiCallback<Binder> callback);

    void getMembers(ApiCallback<List<Member>> callback);

    void removeMember(Member member, ApiCallback<Void> callback);

    /**
     * Stops the change reports that initialize started.
     */
    void cleanup();
}
