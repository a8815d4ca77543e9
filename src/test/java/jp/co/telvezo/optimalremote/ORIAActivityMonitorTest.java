package jp.co.telvezo.optimalremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ORIAActivityMonitorTest {

    /** A new foreground activity is reported once; after interrupt the monitor stops. */
    @Test
    public void reportsNewForegroundActivityOnceAndStopsWhenInterrupted() throws Exception {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // Before the monitor starts, the accessor finds the first activity in the foreground.
        assertSame(first.get(), new ORIAActivityArrayAccessor(first.get()).findForegroundActivity());

        List<Activity> reported = new CopyOnWriteArrayList<>();
        CountDownLatch once = new CountDownLatch(1);
        // twice reaches zero only on a second report. If it stays above zero, the new activity was
        // reported only once.
        CountDownLatch twice = new CountDownLatch(2);
        ORIAActivityMonitor monitor = new ORIAActivityMonitor(first.get(), current -> {
            reported.add(current);
            once.countDown();
            twice.countDown();
        });
        monitor.start();

        // The first activity is paused before the second is set up, so the second becomes the
        // foreground one.
        first.pause();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(once.await(5, TimeUnit.SECONDS));
        // One more second gives a repeated report time to arrive.
        assertFalse(twice.await(1, TimeUnit.SECONDS));
        assertEquals(List.of(second), reported);

        // Interrupting must end the monitor thread within the join bound.
        monitor.interrupt();
        monitor.join(5000);
        assertFalse(monitor.isAlive());
    }
}
