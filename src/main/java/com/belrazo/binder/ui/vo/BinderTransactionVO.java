/*
 * Carries a transaction between screens as a Parceler @Parcel that holds only the binder id and
 * the transaction id; getTransaction rebuilds a BinderTransaction from them with the current
 * SdkClient instance.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.isdk.SdkClient;

import org.parceler.Parcel;

/**
 * A transaction to hand to a screen (wrapped with Parcels.wrap): it travels as its binder id and
 * transaction id.
 */
@Parcel
public class BinderTransactionVO {
    /**
     * These fields are package-private so Parceler's generated code can read and write them
     * directly.
     */
    String binderId;
    long transactionId;

    public void setTransaction(BinderTransaction transaction) {
        binderId = transaction.getBinderId();
        transactionId = transaction.getTransactionId();
    }

    /** The transaction in its plain (not user) form. */
    public BinderTransaction getTransaction() {
        return new BinderTransaction(SdkClient.getInstance(), binderId, transactionId);
    }
}
