/*
 * Unit checks on the transaction filter model and two adapters: TransactionFilter labels and
 * amount parsing, FilterAdapter removing chips from the very list it was given, and
 * TransactionTypeAdapter clearing its selection with a single redraw.
 */
package com.belrazo.mepsdk.transaction;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.belrazo.mepsdk.transaction.filter.TransactionFilter;
import com.belrazo.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransactionFilterTest extends AppTest {

    /**
     * Amount labels end in the currency, so every amount filter here gets one.
     */
    private static TransactionFilter amount(String min, String max) {
        TransactionFilter filter = new TransactionFilter(104, min, max);
        filter.setCurrency("USD");
        return filter;
    }

    @Test
    public void labelsFollowTheFilterType() {
        assertEquals("Expense", new TransactionFilter(100, "Expense").getLabel());
        // 2024-05-01 and 2024-05-31, 12:00 UTC
        assertEquals("Created: May 1, 2024 - May 31, 2024", new TransactionFilter(102, 1714564800000L, 1717156800000L).getLabel());
        assertEquals("Due: May 1, 2024 - May 31, 2024", new TransactionFilter(103, 1714564800000L, 1717156800000L).getLabel());
        // One bound gives a greater-than or less-than label, both give a range, and neither gives
        // an empty label.
        assertEquals("> 10 USD", amount("10", "").getLabel());
        assertEquals("< 20 USD", amount("", "20").getLabel());
        assertEquals("10 USD - 20 USD", amount("10", "20").getLabel());
        assertEquals("", amount("", "").getLabel());
    }

    @Test
    public void amountsParseWithCommasAndEmptyMeansUnbounded() {
        // The comma is dropped, so "1,250.50" reads as 1250.5; an empty maximum becomes
        // Double.MAX_VALUE and an empty minimum becomes 0.
        assertEquals(1250.5, amount("1,250.50", "").getMinAmount(), 0);
        assertEquals(Double.MAX_VALUE, amount("1,250.50", "").getMaxAmount(), 0);
        assertEquals(0, amount("", "2,000").getMinAmount(), 0);
        assertEquals(2000, amount("", "2,000").getMaxAmount(), 0);
    }

    @Test
    public void removingTheCurrencyChipAlsoRemovesTheFirstAmountChip() {
        TransactionFilter type = new TransactionFilter(100, "Expense");
        TransactionFilter currency = new TransactionFilter(105, "USD");
        TransactionFilter first = amount("10", "");
        TransactionFilter second = amount("", "20");
        // The list is mutable because the asserts show the adapter removing from this same list.
        List<TransactionFilter> items = new ArrayList<>(Arrays.asList(type, currency, first, second));
        FilterAdapter adapter = new FilterAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.setItems(items);

        // Dropping the currency chip also drops first, the earlier amount chip, but leaves second;
        // dropping the type chip then removes only itself.
        adapter.removeItem(currency);
        assertEquals(Arrays.asList(type, second), items);
        adapter.removeItem(type);
        assertEquals(Arrays.asList(second), items);
    }

    @Test
    public void clearingTheTypeSelectionRedrawsTheRows() {
        TransactionTypeAdapter adapter = new TransactionTypeAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.setItems(Arrays.asList("Expense", "Purchase"));
        adapter.setSelectedItems(new ArrayList<>(Arrays.asList("Expense")));
        final int[] redraws = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        // The observer must see exactly one whole-list change, not one per row.
        adapter.clearSelection();
        assertEquals(1, redraws[0]);
    }
}
