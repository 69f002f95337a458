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
    private final List<int[]> results = new ArrayList<>();

    private TransactionActionProcessor processor() {
        TransactionActionProcessor processor = TransactionActionProcessor.getInstance();
        processor.addListener((total, done, failure) -> results.add(new int[]{total, done, failure}));
        return processor;
    }

    private int[] last() {
        return results.get(results.size() - 1);
    }

    @Test
    public void anActionSentToTheCallbackUrlMovesTheStepOn() {
        signIn();
        BinderTransaction transaction = new BinderTransaction(SdkClient.getInstance(), "TB1", 1);
        BinderTransaction.TransactionStep step = transaction.getSteps().get(1);
        TransactionActionProcessor processor = processor();
        processor.processStep(transaction, step, step.getActions().get(0));
        assertArrayEquals(new int[]{1, 0, 0}, last());
        assertTrue(processor.hasPendingAction(transaction, step));

        waitPolling(() -> last()[1] == 1);
        assertArrayEquals(new int[]{1, 1, 0}, last());
        assertEquals(20, step.getStatus());
        assertEquals(0, transaction.getSteps().get(2).getStatus());
    }

    @Test
    public void bulkProcessingCountsFailuresAndRetrySendsThemAgain() {
        TransactionBoardCache cache = signIn();
        ArrayMap<UserBinderTransaction, BinderTransaction.TransactionStep> actions = new ArrayMap<>();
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
        assertArrayEquals(new int[]{2, 1, 1}, last());

        processor.retryFailedActions();
        waitPolling(() -> last()[1] == 1);
        assertArrayEquals(new int[]{1, 1, 0}, last());
    }

    @Test
    public void anActionWithoutAnswerInTimeFails() {
        signIn();
        BinderTransaction transaction = new BinderTransaction(SdkClient.getInstance(), "TB1", 1);
        BinderTransaction.TransactionStep step = transaction.getSteps().get(1);
        // The server takes the action, but no news of it reaches the client.
        server.on("events", (user, body) -> new JSONObject().put("events", new JSONArray()));
        server.on("binder_transactions", (user, body) -> new JSONObject());
        TransactionActionProcessor processor = processor();
        processor.processStep(transaction, step, step.getActions().get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(transaction.getTimeout()));
        assertArrayEquals(new int[]{1, 0, 1}, last());
        assertFalse(processor.hasPendingAction(transaction, step));
    }
}
