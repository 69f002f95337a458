/*
 * Process-wide registry in which the binder id and the name are joined with a slash into one map
 * key.
 */
package com.belrazo.sdk.common.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects the host app registered per binder (e.g. its "ChatController"), for the SDK's UI to
 * hand actions to.
 */
public final class ActionListenerManager {
    private static final ActionListenerManager instance = new ActionListenerManager();
    private final Map<String, Object> objects = new HashMap<>();

    public static ActionListenerManager getInstance() {
        return instance;
    }

    /**
     * Passing null removes the entry, so a stored value is never null, and a second put under the
     * same pair replaces the old object.
     */
    public void setObject(String binderId, String key, Object object) {
        if (object == null) {
            objects.remove(binderId + "/" + key);
        } else {
            objects.put(binderId + "/" + key, object);
        }
    }

    /** The object registered for the binder under {@code key}, or null. */
    public Object getObject(String binderId, String key) {
        return objects.get(binderId + "/" + key);
    }
}
