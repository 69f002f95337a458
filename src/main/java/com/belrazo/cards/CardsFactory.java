/*
 * Inflates the transaction card layout and fills it from the card's JSON content. Fields missing
 * from the JSON show as empty text, and text that does not parse is treated as an empty object, so
 * a bad string gives a blank card instead of an exception.
 */
package com.belrazo.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a transaction's card from its card content, JSON text {title, type, amount, currency,
 * due_time}: the title, the type, the amount with its currency and the due date.
 */
public final class CardsFactory {
    private CardsFactory() {
    }

    /**
     * @param enabled  false shows the card dimmed (its row takes no clicks)
     * @param listener called when the card is tapped; null leaves taps to the card's parent
     */
    public static View createItemView(Context context, String cardContent, boolean enabled,
                                      View.OnClickListener listener) {
        JSONObject card;
        try {
            card = new JSONObject(cardContent);
        } catch (JSONException e) {
            // With the empty object, every optString below returns "" and optLong returns 0.
            card = new JSONObject();
        }
        // Inflated with no parent, so the layout's root layout params apply only once the caller
        // adds the view to a parent.
        View view = LayoutInflater.from(context).inflate(R.layout.mep_card_transaction, null);
        ((TextView) view.findViewById(R.id.tv_card_title)).setText(card.optString("title"));
        ((TextView) view.findViewById(R.id.tv_card_type)).setText(card.optString("type"));
        ((TextView) view.findViewById(R.id.tv_card_amount)).setText(
                card.optString("amount") + " " + card.optString("currency"));
        // A missing or zero due_time leaves the due line empty instead of formatting the epoch.
        long due = card.optLong("due_time");
        ((TextView) view.findViewById(R.id.tv_card_due)).setText(
                due == 0 ? "" : context.getString(R.string.Due, DateFormatter.formatDate(due)));
        view.setAlpha(enabled ? 1f : 0.6f);
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }
}
