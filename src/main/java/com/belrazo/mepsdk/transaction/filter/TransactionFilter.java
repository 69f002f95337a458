/*
 * Holds one filter criterion, keyed by an integer type, that carries a fixed label, a time range
 * or a pair of amount-range texts depending on the constructor used. getLabel turns the stored
 * values into display text for the range types, and the amount getters parse the range text into
 * numbers. It implements Serializable, so instances can be passed in Java-serialized form.
 */
package com.belrazo.mepsdk.transaction.filter;

import android.text.TextUtils;

import com.belrazo.binder.ui.app.BinderApplication;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.DateFormatter;

import java.io.Serializable;

public class TransactionFilter implements Serializable{

    private String label;
    private int type;

    /**
     * For types that have time range
     */
    private long startTime, endTime;

    /**
     * For types that have amount range
     */
    private String minAmountText, maxAmountText;
    private String currency;

    public TransactionFilter(int type, String label) {
        this.label = label;
        this.type = type;
    }

    public TransactionFilter(int type, long startTime, long endTime) {
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public TransactionFilter(int type, String minAmountText, String maxAmountText) {
        this.type = type;
        this.minAmountText = minAmountText;
        this.maxAmountText = maxAmountText;
    }

    /**
     * Types 102 and 103 build the label from the two times, and 104 builds it from the amount
     * texts, storing the result back into label. Any type outside 102 to 104 returns whatever
     * label the constructor set, which is null for the range constructors.
     */
    public String getLabel() {

        String range;
        // 100, 101 and 105 keep the label given at construction
        if (type == 100 || type == 101 || type == 105) {
            return label;
        } else if (type == 102) {
            range = DateFormatter.formatDate(startTime) + " - " + DateFormatter.formatDate(endTime);
            label = BinderApplication.formatResString(R.string.Created, range);
        } else if (type == 103) {
            range = DateFormatter.formatDate(startTime) + " - " + DateFormatter.formatDate(endTime);
            label = BinderApplication.formatResString(R.string.Due, range);
        } else if (type == 104) {
            if (TextUtils.isEmpty(minAmountText) && TextUtils.isEmpty(maxAmountText)) {
                label = "";
            } else if (TextUtils.isEmpty(minAmountText)) {
                // An open end shows as a single bound: with min 1,000, no max and currency USD,
                // the label is > 1,000 USD. setCurrency must come before getLabel, since currency
                // is appended as is.
                label = "< " + maxAmountText + " " + currency;
            } else if (TextUtils.isEmpty(maxAmountText)) {
                label = "> " + minAmountText + " " + currency;
            } else {
                label = minAmountText + " " + currency + " - " + maxAmountText + " " + currency;
            }
        }

        return label;
    }

    public int getType() {
        return type;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Commas are stripped before parsing, so 1,000 becomes 1000.0; text that is still not numeric
     * makes Double.valueOf throw NumberFormatException. Empty text gives 0 here and
     * Double.MAX_VALUE in getMaxAmount, leaving that end unbounded.
     */
    public double getMinAmount() {
        if (!TextUtils.isEmpty(minAmountText)) {
            return Double.valueOf(minAmountText.replaceAll(",", ""));
        }

        return 0;
    }

    public double getMaxAmount() {
        if (!TextUtils.isEmpty(maxAmountText)) {
            return Double.valueOf(maxAmountText.replaceAll(",", ""));
        }
        return Double.MAX_VALUE;
    }

    public String getMinAmountText() {
        return minAmountText;
    }

    public String getMaxAmountText() {
        return maxAmountText;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
