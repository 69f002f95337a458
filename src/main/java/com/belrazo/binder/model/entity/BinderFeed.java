/*
 * Immutable holder of the object a feed entry refers to. The type is never checked, so callers
 * cast the result of getRelatedObject.
 */
package com.belrazo.binder.model.entity;

/**
 * An entry of a binder's feed: a change to an object the binder holds.
 */
public class BinderFeed {
    private final Object relatedObject;

    public BinderFeed(Object relatedObject) {
        this.relatedObject = relatedObject;
    }

    /** The object the entry is about, e.g. a {@link BinderTransaction}. */
    public Object getRelatedObject() {
        return relatedObject;
    }
}
