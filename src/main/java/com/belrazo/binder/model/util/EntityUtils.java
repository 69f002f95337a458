/*
 * Formats collections for log messages as their size followed by the collection's own toString,
 * with "null" for a null collection.
 */
package com.belrazo.binder.model.util;

import java.util.Collection;

/**
 * Texts of entities for the log.
 */
public final class EntityUtils {
    private EntityUtils() {
    }

    /** The count and the items, e.g. "2 [UserRelation{U2}, UserRelation{U4}]". */
    public static String describe(Collection<?> items) {
        return items == null ? "null" : items.size() + " " + items;
    }
}
