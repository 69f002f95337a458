/*
 * Robolectric tests driving TransactionActionProcessor against the scripted test server, recording
 * each listener report as a {total, done, failure} triple. They cover a single step reaching the
 * server, bulk processing with one failure and a retry, and timeouts that fail an action when no
 * news arrives. They also cover a later step replacing an earlier one, and a step addressed to a
 * binder's second transaction. Time moves by idling the main looper, so timeouts fire without real
 * waiting.
 */
package com.belrazo.binder.ui.flow.transaction.details;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.core.TransactionBoardCache;
import com.belrazo.isdk.SdkClient;
import com.belrazo.testing.TransactionTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class TransactionActionProcessorTest extends TransactionTest {
    /**
     * Every report is appended, and last() reads the newest one.
     */
    private final List<int[]> results = new ArrayList<>();

    private TransactionActionProcessor processor() {
        TransactionActionProcessor processor = TransactionActionProcessor.getInstance();
        // Each call adds another listener recording into results.
        processor.addListener((total, done, failure) -> results.add(new int[]{total, done, failure}));
        return processor;
    }

    private int[] last() {
        // Throws IndexOutOfBoundsException before the first report.
        return results.get(results.size() - 1);
    }

    /** The server takes the actions, but no news of them reaches the client. */
    private void noNews() {
        server.on("events", (user, body) -> new JSONObject().put("events", new JSONArray()));
        server.on("binder_transactions", (user, body) -> new JSONObject());
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock, running every task that falls due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void anActionSentToTheCallbackUrlMovesTheStepOn() {
        signIn();
        BinderTransaction transaction = new BinderTransaction(SdkClient.getInstance(), "TB1", 1);
        BinderTransaction.TransactionStep step = transaction.getSteps().get(1);
        TransactionActionProcessor processor = processor();
        processor.processStep(transaction, step, step.getActions().get(0));
        // The first report comes at once: one action in flight, none done, none failed.
        assertArrayEquals(new int[]{1, 0, 0}, last());
        assertTrue(processor.hasPendingAction(transaction, step));

        // Done reaches 1 once the server's update arrives; the step then reads status 20 and the
        // next step still reads 0.
        waitPolling(() -> last()[1] == 1);
        assertArrayEquals(new int[]{1, 1, 0}, last());
        assertEquals(20, step.getStatus());
        assertEquals(0, transaction.getSteps().get(2).getStatus());
    }

    @Test
    public void bulkProcessingCountsFailuresAndRetrySendsThemAgain() {
        TransactionBoardCache cache = signIn();
        ArrayMap<UserBinderTransaction, BinderTransaction.TransactionStep> actions = new ArrayMap<>();
        // Takes the first step with status 0 from TB1 and from TB2 only, giving two actions.
        for (UserBinderTransaction transaction : cache.getTransactions()) {
            // TB1 takes its action, TB2's callback fails once.
            if (transaction.getBinderId().equals("TB1") || transaction.getBinderId().equals("TB2")) {
                for (BinderTransaction.TransactionStep step : transaction.getSteps()) {
                    if (step.getStatus() == 0) {
                        actions.put(transaction, step);
                        break;
                    }
                }
            }
        }
        TransactionActionProcessor processor = processor();
        processor.processTransactions(actions);
        waitPolling(() -> last()[1] + last()[2] == 2);
        // {2, 1, 1} means two actions were sent, TB1's succeeded and TB2's failed.
        assertArrayEquals(new int[]{2, 1, 1}, last());

        // Only the failed TB2 action is sent again, so the new report's total is 1.
        processor.retryFailedActions();
        waitPolling(() -> last()[1] == 1);
        assertArrayEquals(new int[]{1, 1, 0}, last());
    }

    @Test
    public void anActionWithoutAnswerInTimeFails() {
        signIn();
        BinderTransaction transaction = new BinderTransaction(SdkClient.getInstance(), "TB1", 1);
        BinderTransaction.TransactionStep step = transaction.getSteps().get(1);
        noNews();
        TransactionActionProcessor processor = processor();
        processor.processStep(transaction, step, step.getActions().get(0));
        // Idling for the whole timeout with no news fails the action and clears its pending mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(transaction.getTimeout()));
        assertArrayEquals(new int[]{1, 0, 1}, last());
        assertFalse(processor.hasPendingAction(transaction, step));
    }

    @Test
    public void eachTimeoutFailsItsOwnActionAndARetryItsOwnSend() throws Exception {
        TransactionBoardCache cache = signIn();
        // TB2's transaction has half TB1's timeout.
        JSONObject board = new JSONObject(SdkClient.getInstance().getObject("TB2").toString());
        board.getJSONArray("transactions").getJSONObject(0).put("timeout", 5000);
        server.publish("transaction_boards", board.put("operation", "UPDATE"));
        BinderTransaction tb1 = new BinderTransaction(SdkClient.getInstance(), "TB1", 1);
        BinderTransaction tb2 = new BinderTransaction(SdkClient.getInstance(), "TB2", 2);
        waitPolling(() -> tb2.getTimeout() == 5000);
        ArrayMap<UserBinderTransaction, BinderTransaction.TransactionStep> actions = new ArrayMap<>();
        for (UserBinderTransaction transaction : cache.getTransactions()) {
            // Keys come from the cache, so the map holds the cache's own transaction objects,
            // matched by equals.
            if (transaction.equals(tb1)) actions.put(transaction, tb1.getSteps().get(1));
            if (transaction.equals(tb2)) actions.put(transaction, tb2.getSteps().get(0));
        }
        noNews();
        TransactionActionProcessor processor = processor();
        processor.processTransactions(actions);
        // TB2's callback fails once and is sent again halfway to its timeout.
        waitFor(() -> last()[2] == 1);
        // The clock reaches 2500 ms, halfway through TB2's 5000 ms timeout, when its failed action
        // is retried.
        idleFor(2500);
        processor.retryFailedActions();
        idleFor(3000);
        // At 5500 ms the first send's 5000 ms timeout has passed, yet TB2 is still pending because
        // the retry's timer started at 2500 ms.
        assertTrue(processor.hasPendingAction(tb2, tb2.getSteps().get(0)));
        idleFor(2500);
        // At 8000 ms the retry's own timeout has passed and is the one failure reported, while
        // TB1, with its longer timeout, is still pending.
        assertArrayEquals(new int[]{2, 0, 1}, last());
        assertTrue(processor.hasPendingAction(tb1, tb1.getSteps().get(1)));
    }

    @Test
    public void aStepSentAfterAnotherIsNotFailedByTheTimeoutOfTheOneItReplaced() {
        signIn();
        BinderTransaction transaction = new BinderTransaction(SdkClient.getInstance(), "TB1", 1);
        noNews();
        TransactionActionProcessor processor = processor();
        processor.processStep(transaction, transaction.getSteps().get(1), transaction.getSteps().get(1).getActions().get(0));
        idleFor(transaction.getTimeout() / 2);
        BinderTransaction.TransactionStep next = transaction.getSteps().get(2);
        // Sent halfway through the first step's timeout, this step replaces the first one in the
        // processor.
        processor.processStep(transaction, next, next.getActions().get(0));
        idleFor(transaction.getTimeout() / 2);
        // When the first step's timeout falls due, nothing fails: the total stays 1 and the
        // replacing step is still pending.
        assertArrayEquals(new int[]{1, 0, 0}, last());
        assertTrue(processor.hasPendingAction(transaction, next));
    }

    @Test
    public void aStepOfABindersSecondTransactionIsSentForThatTransaction() throws Exception {
        TransactionBoardCache cache = signIn();
        JSONObject board = new JSONObject(SdkClient.getInstance().getObject("TB1").toString());
        JSONArray transactions = board.getJSONArray("transactions");
        // Adds a copy of the first transaction with id 6 to the same board, so the cache then
        // holds five transactions.
        transactions.put(new JSONObject(transactions.getJSONObject(0).toString()).put("id", 6));
        server.publish("transaction_boards", board.put("operation", "UPDATE"));
        waitPolling(() -> cache.getTransactions().size() == 5);

        BinderTransaction second = new BinderTransaction(SdkClient.getInstance(), "TB1", 6);
        BinderTransaction.TransactionStep step = second.getSteps().get(1);
        TransactionActionProcessor processor = processor();
        processor.processStep(second, step, step.getActions().get(0));
        // The stand-in holds no transaction 6 and refuses the action; transaction 1 is left alone.
        waitPolling(() -> last()[1] + last()[2] == 1);
        assertArrayEquals(new int[]{1, 0, 1}, last());
        // Step 1 of transaction 1 keeps status 0, so the action did not land on the binder's first
        // transaction.
        assertEquals(0, new BinderTransaction(SdkClient.getInstance(), "TB1", 1).getSteps().get(1).getStatus());
    }
}
