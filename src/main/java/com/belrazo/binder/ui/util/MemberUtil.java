/*
 * Looks for a member id among the members of every binder that Core's MembershipManager holds.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.core.Core;

/**
 * Finds members among the binders the user has opened.
 */
public final class MemberUtil {
    private MemberUtil() {
    }

    /** The member with id {@code memberId} in any opened binder, or null. */
    public static Member findMember(String memberId) {
        // Walks a copy of the binders in HashMap order, so when the id belongs to members of
        // several binders, which binder's Member is returned is not fixed.
        for (Binder binder : Core.getInstance().getMembershipManager().getBinders()) {
            for (Member member : binder.getMembers()) {
                if (member.getId().equals(memberId)) {
                    return member;
                }
            }
        }
        return null;
    }
}
