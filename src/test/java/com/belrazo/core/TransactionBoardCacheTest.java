/*
 * Checks the transaction-board cache: boards are built from server notifications, and it filters
 * them by an optional flag and search text and ranks popular values of a field. A pushed DELETE
 * must reach the transaction listeners' onDeleted and shrink getTransactions. Logging out must
 * notify the clear listeners.
 */
package com.belrazo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.testing.TransactionTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class TransactionBoardCacheTest extends TransactionTest {
    /**
     * The titles are kept in the order the cache returns them, so the list assertions check order
     * as well as membership.
     */
    private static List<String> titles(List<BinderTransaction> boards) {
        List<String> titles = new ArrayList<>();
        for (BinderTransaction board : boards) {
            titles.add(board.getTitle());
        }
        return titles;
    }

    @Test
    public void boardsComeFromNotificationsWithoutStaleOnes() {
        TransactionBoardCache cache = signIn();
        // With a null flag two boards match the search text; with false and an empty text only one
        // board is left.
        assertEquals(Arrays.asList("Expense report: team offsite", "Travel refund"), titles(cache.findTransactionBoards(null, "EXPENSE")));
        assertEquals(Arrays.asList("Travel refund"), titles(cache.findTransactionBoards(false, "")));
        // The active "Old invoice" board was last updated in 2017.
        assertTrue(cache.findTransactionBoards(null, "invoice").isEmpty());
        // The expected lists fix the order of the popular values, not just which values appear.
        assertEquals(Arrays.asList("Expense", "Purchase", "Contract"), cache.listPopularValues(null, "type"));
        assertEquals(Arrays.asList("USD"), cache.listPopularValues(true, "currency"));
    }

    @Test
    public void deleteDropsTheBindersBoardsAndClearingTellsClearListeners() throws Exception {
        TransactionBoardCache cache = signIn();
        final List<UserBinderTransaction> deleted = new ArrayList<>();
        cache.addTransactionListener(new TransactionListener<UserBinderTransaction>() {
            @Override
            public void onCreated(Collection<UserBinderTransaction> created) {
            }

            @Override
            public void onUpdated(Collection<UserBinderTransaction> updated) {
            }

            @Override
            public void onDeleted(Collection<UserBinderTransaction> items) {
                deleted.addAll(items);
            }
        });
        // The server pushes a DELETE for board TB1 of user U2; the listener hears of it
        // asynchronously, hence the polling wait.
        server.publish("transaction_boards", new JSONObject().put("user_id", "U2").put("id", "TB1").put("operation", "DELETE"));
        waitPolling(() -> !deleted.isEmpty());
        assertEquals("TB1", deleted.get(0).getBinderId());
        // Three transactions remain in the cache after the delete.
        assertEquals(3, cache.getTransactions().size());

        final boolean[] cleared = {false};
        // A one-element array lets the lambda record the call, since a captured local must be
        // effectively final.
        cache.addClearListener(() -> cleared[0] = true);
        MEPClient.logout(null);
        // This is checked right after logout with no wait, so logout must call the clear listeners
        // before it returns.
        assertTrue(cleared[0]);
    }
}
