/*
 * Lists the title, type, amount with currency, created date and, when set, due date of each
 * transaction. It gets no data through its arguments: it finds the fragment that opened it by tag
 * in the same fragment manager and reads that fragment's current items. arg_closed chooses the
 * process screen as the source instead of the list screen.
 */
package com.belrazo.mepsdk.transaction.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.TransactionSelectionFragment;
import com.belrazo.mepsdk.transaction.process.ProcessFragment;
import com.belrazo.mepsdk.util.DateFormatter;

import java.util.List;
import java.util.Map;

/**
 * The details of the transactions the list screen shows (or, with arg_closed, the process
 * screen): per transaction its title, type, amount, created and due dates.
 */
public class DetailFragment extends Fragment {
    public static final String TAG = "DetailFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mep_fragment_transaction_details, container, false);
        boolean fromProcess = getArguments() != null && getArguments().getBoolean("arg_closed");
        // The source fragment must still be registered under its tag; if it is not found, the cast
        // succeeds on null and reading its items throws.
        Fragment opener = getFragmentManager().findFragmentByTag(
                fromProcess ? ProcessFragment.TAG : TransactionSelectionFragment.TAG);
        List<UserBinderTransaction> items = fromProcess ? ((ProcessFragment) opener).getItems()
                : ((TransactionSelectionFragment) opener).getItems();

        StringBuilder text = new StringBuilder();
        for (UserBinderTransaction item : items) {
            Map<String, String> metadata = item.getMetadata();
            // A missing metadata value is appended as the text "null".
            text.append(item.getTitle()).append('\n')
                    .append(metadata.get("type")).append(" · ")
                    .append(metadata.get("amount")).append(' ').append(metadata.get("currency")).append('\n')
                    .append(getString(R.string.Created, DateFormatter.formatDate(item.getTimestamp()))).append('\n');
            // A due time of 0 means no due date, so the line is left out.
            if (item.getDueTime() != 0) {
                text.append(getString(R.string.Due, DateFormatter.formatDate(item.getDueTime()))).append('\n');
            }
            // A blank line separates transactions; trim removes the one after the last.
            text.append('\n');
        }
        ((TextView) view.findViewById(R.id.tv_details)).setText(text.toString().trim());
        return view;
    }
}
