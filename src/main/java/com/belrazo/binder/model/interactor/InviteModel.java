package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.sdk.common.ApiCallback;

/**
 * Invites people into a binder.
 */
public interface InviteModel {
    /** Adds the invitees to {@code binder}; {@code message} (may be null) goes with the invitation. */
    void invite(Binder binder, String message, InviteesVO invitees, ApiCallback<Void> callback);

    /** Answers that arrive afterwards are dropped. */
    void cleanup();
}
