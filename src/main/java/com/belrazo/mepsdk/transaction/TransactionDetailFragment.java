/*
 * Shows the values from arg_items in a list with those in arg_selected already picked, in single-
 * or multiple-choice mode. In single-choice mode any change of selection leaves the screen through
 * back at once; in multiple mode only the Done button does. Nothing here pushes the result
 * anywhere, so whoever handles the return has to read getResult.
 */
package com.belrazo.mepsdk.transaction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks values for one filter of the filter screen (types, a currency). Arguments:
 * arg_request_code (handed back with the result), arg_items (the values), arg_selected (those
 * picked so far), arg_multiple (several may be picked; otherwise a tap picks one and returns).
 */
public class TransactionDetailFragment extends Fragment implements TransactionTypeAdapter.TypeSelectionListener {
    public static final String TAG = "TransactionDetailFragment";

    private TransactionTypeAdapter adapter;
    private boolean multiple;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_transaction_detail, container, false);
        Bundle args = getArguments();
        // Any missing flag reads as false, which means single choice.
        multiple = args.getBoolean("arg_multiple");
        adapter = new TransactionTypeAdapter(getActivity(), this);
        if (multiple) {
            adapter.setChoiceMode("multiple_choiceMode");
        }
        // The selection is copied so the adapter's edits don't change the list stored in the
        // arguments.
        adapter.setSelectedItems(new ArrayList<>(args.getStringArrayList("arg_selected")));
        adapter.setItems(args.getStringArrayList("arg_items"));
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rv_types);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        view.findViewById(R.id.btn_done).setOnClickListener(v -> getActivity().onBackPressed());
        return view;
    }

    @Override
    public void onSelectionChanged(List<String> items) {
        if (!multiple) {
            // A single pick is final, so the screen closes as soon as the selection changes.
            getActivity().onBackPressed();
        }
    }

    /** The values picked. */
    public ArrayList<String> getResult() {
        // A copy is returned, so later adapter changes don't alter what the caller got.
        return new ArrayList<>(adapter.getSelectedItems());
    }
}
