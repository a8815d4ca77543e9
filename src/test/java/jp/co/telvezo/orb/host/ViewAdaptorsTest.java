package jp.co.telvezo.orb.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import jp.co.telvezo.ore1.host.widget.PenPath;
import jp.co.telvezo.ore1.host.widget.PenPathPaintView;
import jp.co.telvezo.ore1.host.widget.PointView;
import jp.co.telvezo.ore1.host.widget.PointViewContainerViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The paint and point channels' callbacks drive the in-app drawing overlay and pointer markers. */
@RunWith(RobolectricTestRunner.class)
public class ViewAdaptorsTest {

    @Test
    public void paintStrokeIsDrawnIntoThePathAndClearedAgain() {
        PenPath path = new PenPath();
        PaintViewAdaptor paint = new PaintViewAdaptor(new PenPathPaintView(path));
        paint.onCreate(null);
        paint.onStarted();
        paint.onPress(10, 20);
        paint.onMove(60, 20);
        paint.onRelease(60, 80);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        assertEquals(new RectF(10, 20, 60, 80), bounds);

        paint.onClear();
        assertTrue(path.isEmpty());
        paint.onPress(1, 1);
        paint.onStopped();
        assertTrue(path.isEmpty());
    }

    @Test
    public void pointMarkerOfTheFormIsShownMovedAndHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        View normal = new View(activity);
        View good = new View(activity);
        PointViewAdaptor point = new PointViewAdaptor(new PointView(new PointViewContainerViewGroup(container),
                new View[] {normal, good}, new Handler(Looper.getMainLooper())));
        int[] at = new int[2];
        container.getLocationOnScreen(at);

        point.onCreate(null);
        point.onStarted();
        point.onShow(1, at[0] + 30, at[1] + 40);
        idle();
        assertEquals(1, container.getChildCount());
        assertEquals(good, container.getChildAt(0));
        assertEquals(View.VISIBLE, good.getVisibility());
        assertEquals(30, good.getLeft());
        assertEquals(40, good.getTop());

        point.onMove(at[0] + 50, at[1] + 70);
        idle();
        assertEquals(50, good.getLeft());
        assertEquals(70, good.getTop());

        point.onShow(0, at[0] + 5, at[1] + 5);
        idle();
        assertEquals(normal, container.getChildAt(0));
        assertEquals(-1, container.indexOfChild(good));

        point.onHide();
        idle();
        assertEquals(0, container.getChildCount());
    }


    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
