/*
 * Gives each test a new test server before it runs. After the test it clears the SDK's user data
 * and stops the server. waitFor drives the main looper against a real-time deadline of five
 * seconds; waitPolling does the same and also moves the looper's clock forward.
 */
package com.belrazo.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the real WLApp under Robolectric, and the stand-in server started
 * in-process on the port that the app's base-domain setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = startStubServer();
    }

    /** Ends what the SDK holds for the test's user, as logout does, so that no late answer reaches the next test. */
    @After
    public void stopServer() {
        com.belrazo.core.CoreManager.getInstance().clearUserData();
        server.stop();
    }

    public static StubServer startStubServer() throws Exception {
        String domain = org.robolectric.RuntimeEnvironment.getApplication().getString(com.belrazo.mepwl.R.string.moxo_base_domain);
        // The port is what follows the first ':' of the base domain; for example "host:8080" gives
        // substring(5) = "8080". The seed file gives the server its users.
        return StubServer.start(Integer.parseInt(domain.substring(domain.indexOf(':') + 1)), "stubs/server/seed.json");
    }

    /** Runs the main looper until {@code condition} holds, for five seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall time, not the looper's simulated clock.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets other threads, such as network replies, make progress
                // between passes of the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop goes on until the condition holds or time
                // runs out.
                Thread.currentThread().interrupt();
            }
        }
        // Checks the condition once more, so a result reached on the last pass still counts.
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** As waitFor, with the main looper's clock running on, so that subscriptions poll. */
    public static void waitPolling(BooleanSupplier condition) {
        waitFor(() -> {
            // Each check moves the looper clock 250 ms forward, so delayed and polling tasks get
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return condition.getAsBoolean();
        });
    }
}
