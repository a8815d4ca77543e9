package jp.co.telvezo.orkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ORCoreEngineTest {

    /**
     * This is a fake connection. open() returns whatever opens holds, and close() and progress()
     * only count their calls.
     */
    private static final class Connection implements IORCoreConnection {
        /**
         * The field is volatile because the test thread sets it while the engine may read it from
         * its own thread.
         */
        volatile boolean opens = true;
        final AtomicInteger closes = new AtomicInteger();
        final AtomicInteger ticks = new AtomicInteger();

        @Override public boolean open() { return opens; }
        @Override public boolean close() { closes.incrementAndGet(); return true; }
        @Override public boolean shutdown() { return true; }
        @Override public boolean progress(long elapsedMillis) { ticks.incrementAndGet(); return true; }

        /**
         * This waits until three more ticks have come than were counted on entry, failing after 10
         * s of real time.
         */
        void awaitTicks() throws InterruptedException {
            int from = ticks.get();
            long deadline = System.currentTimeMillis() + 10000;
            while (ticks.get() < from + 3) {
                assertTrue("no progress", System.currentTimeMillis() < deadline);
                // The engine thread's delayed ticks wait for Robolectric's clock.
                ShadowSystemClock.advanceBy(Duration.ofMillis(2));
                // The real sleep gives the engine thread time to run the work that the clock
                // advance released.
                Thread.sleep(5);
            }
        }
    }

    @Test
    public void handlerThreadRunsTheConnectionAndStartsAgainAfterAFailedStartOrAStop() throws Exception {
        ORCoreEngineByHandlerThread engine = new ORCoreEngineByHandlerThread(2L);
        Connection conn = new Connection();
        engine.setImpl(new ORCoreConnectionEngine(new ORCoreConnection(conn)));
        conn.opens = false;
        // A failed open makes start() return false, and a later start must still be accepted.
        assertFalse(engine.start());
        conn.opens = true;
        assertTrue(engine.start());
        conn.awaitTicks();
        assertTrue(engine.stop());
        // There is one close per stop. The failed start added none.
        assertEquals(1, conn.closes.get());

        assertTrue(engine.start());
        conn.awaitTicks();
        // Stopping while paused must still close the connection and leave the engine ready for a
        // new start.
        engine.pause();
        assertTrue(engine.stop());
        assertTrue(engine.start());
        conn.awaitTicks();
        assertTrue(engine.stop());
        // Three successful start and stop pairs give three closes.
        assertEquals(3, conn.closes.get());
    }

    @Test
    public void handlerTimerTicksOnItsLooperAndStartsAgainAfterAStop() {
        ORCoreEngineByHandlerTimer engine = new ORCoreEngineByHandlerTimer(10L);
        Connection conn = new Connection();
        engine.setImpl(new ORCoreConnectionEngine(new ORCoreConnection(conn)));
        assertTrue(engine.start());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        // The test expects three ticks in 25 ms: one at start, then one every 10 ms.
        assertEquals(3, conn.ticks.get());
        engine.pause();
        // No tick may come while the engine is paused, however long the looper runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(3, conn.ticks.get());
        engine.resume();
        // idle() runs only the tasks due now, so the one expected tick comes from resume() itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, conn.ticks.get());
        assertTrue(engine.stop());
        assertTrue(engine.start());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, conn.ticks.get());
        // Only the stop closed the connection. The restart did not close it again.
        assertEquals(1, conn.closes.get());
    }
}
