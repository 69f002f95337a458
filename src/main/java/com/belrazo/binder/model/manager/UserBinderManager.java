/*
 * Holds only the listener type through which user-binder changes are reported as created, updated
 * and deleted lists. The private constructor stops anyone from creating an instance.
 */
package com.belrazo.binder.model.manager;

import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * The user binders' change events.
 */
public final class UserBinderManager {
    private UserBinderManager() {
    }

    /** Hears user binders created, updated and deleted. */
    public interface UserBinderListener {
        void onBindersCreated(List<UserBinder> created);

        void onBindersUpdated(List<UserBinder> updated);

        void onBindersDeleted(List<UserBinder> deleted);
    }
}
