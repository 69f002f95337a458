/*
 * Defines the MVP pair for the transaction list: the presenter receives reload, filter and close
 * events and pushes loading state and open or closed transaction lists back to its view.
 */
package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.mvp.MvpPresenter;
import com.belrazo.binder.ui.mvp.MvpView;
import com.belrazo.mepsdk.transaction.filter.TransactionFilter;

import java.util.List;

interface ListContract {
    interface ListView extends MvpView {
        void showLoading();

        void showItems(List<UserBinderTransaction> items);

        void showClosedItems(List<UserBinderTransaction> items);
    }

    interface ListPresenter extends MvpPresenter<ListView, Void> {
        void onReload();

        void onFilterUpdated(List<TransactionFilter> filters);

        void onItemsClosed(List<UserBinderTransaction> items);
    }
}
