/*
 * Tests the media providers and helpers directly under RobolectricTestRunner, with no app server.
 * It covers the join and release lifecycle of the transport provider and the class-loader check
 * that stops the video and sharing providers under the JVM. It also checks the tick timing of
 * MXUITimer on the main looper and the fallbacks of the enums' int lookups.
 */
package com.belrazo.mxvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belrazo.mxds.DSErrorCode;
import com.belrazo.mxds.DSStatus;
import com.belrazo.mxds.MXDSProvider;
import com.belrazo.mxds.MXUITimer;
import com.belrazo.mxtp.TPConfig;
import com.belrazo.mxtp.TPProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MediaProvidersTest {

    @Test
    public void transportJoinsOnTheNativeStandInAndLeavesOnRelease() {
        // createInstance returns true when the singleton is created, and getInstance then returns
        // it.
        assertTrue(TPProvider.createInstance());
        TPProvider tp = TPProvider.getInstance();
        tp.joinSession(new TPConfig(), "channel-1");
        assertTrue(tp.isJoined());

        // Releasing leaves the old instance unjoined and clears the singleton.
        TPProvider.releaseInstance();
        assertFalse(tp.isJoined());
        assertNull(TPProvider.getInstance());
    }

    @Test
    public void videoAndSharingLoadTheirLibraryAndStopAtTheClassLoaderCheck() {
        Context context = RuntimeEnvironment.getApplication();
        // The JVM's class loader is not a BaseDexClassLoader, so both constructors throw with that
        // message. fail() throws an AssertionError, which these catch blocks do not catch.
        try {
            AVProvider.getInstance(context, null);
            fail();
        } catch (Exception e) {
            assertEquals("Class loader not BaseDexClassLoader", e.getMessage());
        }
        try {
            new MXDSProvider(context, null);
            fail();
        } catch (Exception e) {
            assertEquals("Class loader not BaseDexClassLoader", e.getMessage());
        }
    }

    @Test
    public void timerTicksAtOnceThenEveryDelayUntilStopped() {
        AtomicInteger ticks = new AtomicInteger();
        MXUITimer timer = new MXUITimer();
        // The first tick runs at once and then every 100 ms.
        timer.startTimer(ticks::incrementAndGet, 100);
        shadowOf(Looper.getMainLooper()).idle();
        // idle() with no clock advance runs only the immediate tick: 1.
        assertEquals(1, ticks.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Advancing 200 ms runs the ticks at 100 and 200 ms: 1 + 2 = 3.
        assertEquals(3, ticks.get());

        timer.stopTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Once stopped, 500 ms pass without a tick.
        assertEquals(3, ticks.get());

        // stopped from its own second tick
        timer.startTimer(() -> {
            if (ticks.incrementAndGet() == 5) timer.stopTimer();
        }, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // No tick after the stop, even though 500 ms pass.
        assertEquals(5, ticks.get());
    }

    @Test
    public void enumLookupsFallBackForUnknownValues() {
        // -2 maps to PENDING_CALL. For 7, each valueOf(int) returns the constant asserted here
        // instead of throwing.
        assertEquals(DSErrorCode.PENDING_CALL, DSErrorCode.valueOf(-2));
        assertEquals(DSErrorCode.INVALID_STATE, DSErrorCode.valueOf(7));
        assertEquals(DSStatus.None, DSStatus.valueOf(7));
        assertEquals(AVProvider.AVErrorCode.NO_ERROR, AVProvider.AVErrorCode.valueOf(7));
        assertEquals(AVProvider.MXVideoStatus.kAVVideoStatusNone, AVProvider.MXVideoStatus.valueOf(7));
    }
}
