package jp.co.telvezo.orkit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityObserverTest {

    @Test
    public void layoutAndDrawAreReportedUntilPauseAndAgainAfterResume() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        activity.setContentView(text);
        // The first layout pass runs before the observer exists, so the counts start only with its
        // own registration.
        shadowOf(Looper.getMainLooper()).idle();
        int[] layouts = {0};
        int[] draws = {0};
        ActivityObserver observer = new ActivityObserver(activity);
        observer.setGlobalLayoutCallback(() -> layouts[0]++);
        // The draw callback returns true on every call, since the count is never negative.
        observer.setDrawCallback(() -> draws[0]++ >= 0);
        observer.onAttachedToWindow();
        observer.resume();

        text.requestLayout();
        frame(activity);
        assertTrue(layouts[0] > 0);
        assertTrue(draws[0] > 0);

        // After pause neither callback may fire, even though a layout was requested and a frame
        // ran.
        observer.pause();
        int layoutsBefore = layouts[0];
        int drawsBefore = draws[0];
        text.requestLayout();
        frame(activity);
        assertEquals(layoutsBefore, layouts[0]);
        assertEquals(drawsBefore, draws[0]);

        // resume() must bring both callbacks back.
        observer.resume();
        text.requestLayout();
        frame(activity);
        assertTrue(layouts[0] > layoutsBefore);
        assertTrue(draws[0] > drawsBefore);
    }

    private static void frame(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame's traversal
        // Robolectric's window has no valid surface, so its traversal stops before the draw step.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
    }
}
