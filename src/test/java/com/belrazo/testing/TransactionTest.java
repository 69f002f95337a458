package com.belrazo.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.core.CoreManager;
import com.belrazo.core.TransactionBoardCache;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepAuth;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the transaction tests: bob signed in, with his transaction boards loaded.
 */
public abstract class TransactionTest extends AppTest {
    protected TransactionBoardCache signIn() {
        MepAuth.login("bob@example.com", "Passw0rd!", null, false, null);
        waitFor(MEPClient::isLoggedIn);
        TransactionBoardCache cache = CoreManager.getInstance().getTransactionBoardCache();
        waitPolling(cache::isLoaded);
        return cache;
    }

    /** As waitFor, with the main looper's clock running on, so that subscriptions poll. */
    protected static void waitPolling(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
