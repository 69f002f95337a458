/*
 * Declares the callbacks a transaction-type filter view receives on reset, selection change and
 * apply, each carrying the chosen type names, along with the presenter type bound to that view.
 */
package com.belrazo.mepsdk.transaction.filter;

import com.belrazo.binder.ui.mvp.MvpPresenter;
import com.belrazo.binder.ui.mvp.MvpView;

import java.util.List;

interface FilterContract {

    interface FilterListener extends MvpView {

        void onReset(List<String> types);

        void onSelectionChanged(List<String> types);

        void onApply(List<String> types);
    }

    interface FilterPicker extends MvpPresenter<FilterListener, Boolean> {}
}
