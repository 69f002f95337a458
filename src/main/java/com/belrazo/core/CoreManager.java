/*
 * Holds, in one process-wide instance, the per-user objects built on the current SdkClient: a
 * transaction board cache, and a relation–binder registry fed by a RelationSource and a
 * UserBinderSource. Each getter compares the current client and user id with the ones its object
 * was built for, releases the old object when they differ or nobody is signed in, and builds a new
 * one lazily. clearUserData releases both, and Config reads resource flags.
 */
package com.belrazo.core;

import com.belrazo.binder.ui.app.BinderApplication;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

/**
 * Holds the SDK's state for the signed-in user.
 */
public class CoreManager {
    private static final CoreManager instance = new CoreManager();
    private final Config config = new Config();
    private TransactionBoardCache transactionBoardCache;
    /**
     * The user id the cache was built for, compared on each getTransactionBoardCache call.
     */
    private String cacheUserId;
    private RelationBinderRegistry relationBinderRegistry;
    private RelationSource relationSource;
    private UserBinderSource userBinderSource;
    /**
     * The client and user the registry and its two sources were built for.
     */
    private SdkClient registryClient;
    private String registryUserId;

    public static CoreManager getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * The signed-in user's transaction board cache, made on first use (afresh for another user);
     * null when nobody is signed in.
     */
    public TransactionBoardCache getTransactionBoardCache() {
        SdkClient client = SdkClient.getInstance();
        String userId = client.getUserId();
        if (transactionBoardCache != null && (userId == null || !userId.equals(cacheUserId)
                || transactionBoardCache.client != client)) {
            // Goes through clearUserData, so a user change seen here also releases the relation
            // registry, not only the cache.
            clearUserData();
        }
        if (transactionBoardCache == null && userId != null) {
            transactionBoardCache = new TransactionBoardCache(client);
            cacheUserId = userId;
        }
        return transactionBoardCache;
    }

    /**
     * The signed-in user's relation–binder registry, fed from the server's relations and user
     * binders; made on first use (afresh for another user), null when nobody is signed in.
     */
    public RelationBinderRegistry getRelationBinderRegistry() {
        SdkClient client = SdkClient.getInstance();
        String userId = client.getUserId();
        if (relationBinderRegistry != null && (userId == null || !userId.equals(registryUserId)
                || registryClient != client)) {
            releaseRelationBinderRegistry();
        }
        if (relationBinderRegistry == null && userId != null) {
            // Both sources are built before the registry and kept in fields so they can be
            // released along with it.
            relationSource = new RelationSource(client);
            userBinderSource = new UserBinderSource(client);
            relationBinderRegistry = new RelationBinderRegistry(userBinderSource, relationSource);
            registryClient = client;
            registryUserId = userId;
        }
        return relationBinderRegistry;
    }

    private void releaseRelationBinderRegistry() {
        if (relationBinderRegistry != null) {
            // The registry is released before the two sources that feed it; the source fields keep
            // their released objects until the next build replaces them.
            relationBinderRegistry.release();
            relationSource.release();
            userBinderSource.release();
            relationBinderRegistry = null;
        }
    }

    /** Clears what was held for the signed-in user; called at logout. */
    public void clearUserData() {
        releaseRelationBinderRegistry();
        if (transactionBoardCache != null) {
            transactionBoardCache.clear();
            // Nulling the field makes the next getTransactionBoardCache call build a new cache.
            transactionBoardCache = null;
        }
    }

    public static class Config {
        /** The resource bool {@code enable_dashboard}. */
        public boolean isDashboardEnabled() {
            return BinderApplication.getContext().getResources().getBoolean(R.bool.enable_dashboard);
        }
    }
}
