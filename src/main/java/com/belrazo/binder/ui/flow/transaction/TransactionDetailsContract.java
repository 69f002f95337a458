/*
 * The link between a transaction page and its presenter: the presenter learns which binder and
 * transaction are shown and tells the view when it changes.
 */
package com.belrazo.binder.ui.flow.transaction;

/**
 * A transaction's page and the presenter that tells it when the transaction changed.
 */
public interface TransactionDetailsContract {
    interface TransactionDetailsView {
        void onTransactionChanged();
    }

    interface TransactionDetailsPresenter {
        void setBinderId(String binderId);

        void setTransaction(Object transaction);

        void onTransactionUpdated();
    }
}
