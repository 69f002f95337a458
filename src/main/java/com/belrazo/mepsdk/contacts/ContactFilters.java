package com.belrazo.mepsdk.contacts;

/**
 * Scopes passed to presenter loads and searches. The client tab maps to EXTERNAL.
 */
public interface ContactFilters {

    /**
     * The scope of contacts to load or search.
     */
    enum ContactScope {
        /**
         * This scope indicates all contacts.
         */
        ALL,
        /**
         * This scope indicates only external contacts.
         */
        EXTERNAL,
        /**
         * This scope indicates only internal contacts.
         */
        INTERNAL;
    }
}
