/*
 * Defines the callback that receives a watched collection's changes, each call carrying a whole
 * batch of created, updated or deleted items.
 */
package com.belrazo.core;

import java.util.Collection;

/**
 * Hears the changes of a subscribed collection (transaction boards, relations...): items created,
 * updated and deleted.
 */
public interface TransactionListener<T> {
    void onCreated(Collection<T> created);

    void onUpdated(Collection<T> updated);

    void onDeleted(Collection<T> deleted);
}
