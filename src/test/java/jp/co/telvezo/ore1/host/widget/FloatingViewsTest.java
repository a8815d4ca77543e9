package jp.co.telvezo.ore1.host.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.telvezo.android.view.floating.FloatingViewManager;
import jp.co.telvezo.android.view.floating.FloatingViewParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatingViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FloatingViewManager manager =
            new FloatingViewManager((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));

    /** Icon and balloon windows are added; the balloon fades in and out and goes; a tap on the icon hides it and resumes. */
    @Test
    public void iconShowsBalloonThatFadesAndTapOnIconResumes() {
        // This is a one-element array because the lambda may only capture effectively final
        // locals, and it still has to record the tap.
        boolean[] resumed = {false};
        FloatingIconView icon = new FloatingIconView(manager, context, () -> resumed[0] = true,
                new FloatingIconView.Params(android.R.layout.activity_list_item, android.R.layout.simple_list_item_2,
                        android.R.id.icon, android.R.id.text1).setFadeInParams(0, 100).setFadeOutParams(200, 100));
        // This snapshot is taken before show(), so that after removeAll only the windows this icon
        // added are left.
        List<View> before = windows();
        icon.show();
        idleFor(10);
        List<View> added = windows();
        added.removeAll(before);
        assertEquals(2, added.size());
        // The test relies on the order of the added windows: the icon window comes first and the
        // balloon window second.
        View iconRoot = added.get(0);
        View image = iconRoot.findViewById(android.R.id.icon);
        assertNotNull(image);
        assertNotNull(added.get(1).findViewById(android.R.id.text1));
        // A touch on the balloon, where the icon's image lies in the icon's window, is not a tap on the icon.
        long t0 = SystemClock.uptimeMillis();
        added.get(1).dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN,
                image.getLeft() + image.getWidth() / 2f, image.getTop() + image.getHeight() / 2f, 0));
        idleFor(10);
        assertFalse(resumed[0]);
        assertTrue(windows().contains(iconRoot));

        idleFor(1000); // fade-in 100 ms, then fade-out after 200 ms for 100 ms
        // The 1000 ms idle is well past the fade timings, so the balloon window must be gone by
        // now while the icon window stays.
        assertFalse(windows().contains(added.get(1)));
        assertTrue(windows().contains(iconRoot));

        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                image.getLeft() + image.getWidth() / 2f, image.getTop() + image.getHeight() / 2f, 0);
        iconRoot.dispatchTouchEvent(down);
        idleFor(10);
        assertTrue(resumed[0]);
        // A tap on the icon both calls the resume callback and removes the icon window.
        assertFalse(windows().contains(iconRoot));
    }

    /** The pointer shows at a point, goes on stop, and shows at that point again after a restart. */
    @Test
    public void pointerShowsAgainAfterARestart() {
        View[] views = {new View(context), new View(context)};
        FloatingPointView pointer = new FloatingPointView(manager, new Handler(Looper.getMainLooper()), 1f, 40, views);
        assertTrue(pointer.start());
        // With 1 as the first argument, views[1] is the window this test expects to appear.
        assertTrue(pointer.show(1, 10, 20));
        idleFor(100);
        assertTrue(windows().contains(views[1]));
        assertTrue(pointer.stop());
        idleFor(100);
        assertFalse(windows().contains(views[1]));
        // After stop(), start() must succeed again, and the same show() call must bring views[1]
        // back.
        assertTrue(pointer.start());
        assertTrue(pointer.show(1, 10, 20));
        idleFor(100);
        assertTrue(windows().contains(views[1]));
        // The final stop and idle take the window down, so no posted work is left when the test
        // ends.
        pointer.stop();
        idleFor(100);
    }

    /** Params that give different windows (size, pass-through touch) are not equal; equal ones hash alike. */
    @Test
    public void paramsOfDifferentWindowsAreNotEqual() {
        FloatingViewParams params = new FloatingViewParams();
        // Each setter changes one property of the window, so each of those properties must take
        // part in equals().
        assertNotEquals(params, new FloatingViewParams().setSize(10, 10));
        assertNotEquals(params, new FloatingViewParams().setTouchable(false, false));
        // Params built from another params object must hash alike.
        assertEquals(params.hashCode(), new FloatingViewParams(params).hashCode());
    }

    /**
     * The list is copied so that removeAll and later snapshots leave the global window list
     * untouched.
     */
    private static List<View> windows() {
        return new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    private static void idleFor(long millis) {
        // This advances the main looper's clock and runs the tasks that fall due, so animation
        // delays pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
