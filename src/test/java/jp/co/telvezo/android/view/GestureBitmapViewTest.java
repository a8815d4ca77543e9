package jp.co.telvezo.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.time.Duration;

import jp.co.telvezo.android.userinput.SimpleMotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureBitmapViewTest {

    /**
     * A one-element array lets the anonymous listener store the last reported event. Each report
     * overwrites the one before.
     */
    private final SimpleMotionEvent[] mReported = new SimpleMotionEvent[1];
    /**
     * Event time in ms. It starts at 0 and is advanced only by touch().
     */
    private long mTime;

    /** The bitmap is set before its surface exists, as in onCreate; then pinch, pan and a touch. */
    @Test
    public void fitsZoomsPansAndReportsTouchesInBitmapCoordinates() {
        GestureBitmapView view = new GestureBitmapView(RuntimeEnvironment.getApplication());
        view.setOnScaledTouchListener(new GestureBitmapView.OnScaledTouchListener() {
            @Override
            public boolean onTouch(MotionEvent event, SimpleMotionEvent scaleAdjustedEvent) {
                mReported[0] = scaleAdjustedEvent;
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        view.setBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));

        // The system creates a 400x400 surface.
        surface(view);
        // Fitted: scale 2, centred.
        assertEquals(new Rect(0, 100, 400, 300), rect(view));

        // Pinch: two fingers 200px apart spread to 300px, then 400px: scale 2 * 400/300.
        pinch(view, 100, 300, 50, 350, 0, 400);
        // Only the span change from the first move on counts, 300 to 400px, so the scale is 8/3.
        // The bitmap becomes 533.3x266.7, centred on (200, 200): -66.7..466.7 by 66.7..333.3, cut
        // toward zero.
        assertEquals(new Rect(-66, 66, 466, 333), rect(view));

        // Pan: one finger drags 50px to the right.
        touch(view, MotionEvent.ACTION_DOWN, 200);
        touch(view, MotionEvent.ACTION_MOVE, 250);
        touch(view, MotionEvent.ACTION_UP, 250);
        // The 50px drag shifts both x edges: -66 + 50 and 466 + 50.
        assertEquals(new Rect(-16, 66, 516, 333), rect(view));

        // A touch at (184, 200) is bitmap pixel ((184 + 16) / scale, (200 - 66) / scale).
        touch(view, MotionEvent.ACTION_DOWN, 184);
        assertNotNull(mReported[0]);
        assertEquals(MotionEvent.ACTION_DOWN, mReported[0].getAction());
        assertEquals(200 / (8f / 3), mReported[0].getX(), 0.01f);
        assertEquals(134 / (8f / 3), mReported[0].getY(), 0.01f);
    }

    /** A pinch away from the centre keeps the bitmap pixel under the fingers there. */
    @Test
    public void pinchOffCentreKeepsTheFocus() {
        GestureBitmapView view = new GestureBitmapView(RuntimeEnvironment.getApplication());
        surface(view);
        view.setBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // Here the surface comes first and the bitmap second. The fit is the same as in the other
        // order.
        assertEquals(new Rect(0, 100, 400, 300), rect(view));

        // Fingers about x = 300 (bitmap x 150) spread from 300px to 450px: scale 2 * 1.5 = 3.
        pinch(view, 200, 400, 150, 450, 75, 525);
        // Bitmap x 150 is still at x = -150 + 150 * 3 = 300.
        assertEquals(new Rect(-150, 50, 450, 350), rect(view));
    }

    /** A new bitmap is fitted and centred, with zooming off and when its fit scale is 1. */
    @Test
    public void newBitmapIsFittedAndCentred() {
        GestureBitmapView view = new GestureBitmapView(RuntimeEnvironment.getApplication());
        surface(view);
        // With zooming off, a new bitmap is still fitted to the surface.
        view.setZoomable(false);
        view.setBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        assertEquals(new Rect(0, 100, 400, 300), rect(view));

        view.setZoomable(true);
        // A 400x200 bitmap fits 400 wide at scale 1, so only the centring moves it.
        view.setBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        assertEquals(new Rect(0, 100, 400, 300), rect(view));
    }

    /** The system creates a 400x400 surface for the view. */
    private void surface(GestureBitmapView view) {
        // This proxy answers only getSurfaceFrame. Every other SurfaceHolder method returns null,
        // and one with a primitive return type would throw NullPointerException.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurfaceFrame") ? new Rect(0, 0, 400, 400) : null);
        // These are the callbacks the view registered on Robolectric's fake holder. Each is told
        // the surface was created and then changed, in that order.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 400, 400);
        }
    }

    private static Rect rect(GestureBitmapView view) {
        Rect r = new Rect();
        view.getViewRect(r);
        return r;
    }

    /** Two fingers go down at the first pair of x, move through each later pair, and lift. */
    private void pinch(GestureBitmapView view, float... xs) {
        int n = xs.length;
        // This puts pointer index 1 into the action, so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, MotionEvent.ACTION_DOWN, xs[0], xs[1]);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | second, xs[0], xs[1]);
        // Pairs after the first are moves. An odd-length xs runs past the end at xs[i + 1].
        for (int i = 2; i < n; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, xs[i], xs[i + 1]);
        }
        touch(view, MotionEvent.ACTION_POINTER_UP | second, xs[n - 2], xs[n - 1]);
        // The final UP carries only the first finger, at its last x.
        touch(view, MotionEvent.ACTION_UP, xs[n - 2]);
    }

    /** One event with a pointer at (x, 200) for each x, the gestures a second apart. */
    private void touch(GestureBitmapView view, int action, float... xs) {
        if (action == MotionEvent.ACTION_DOWN) {
            // Before each new gesture the main looper idles for a second. Anything the view posted
            // with a delay during the previous gesture has then run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Event times also jump a second between gestures and 10 ms between events within one.
            mTime += 1000;
        }
        mTime += 10;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Every event uses downTime 0. The trailing arguments are metaState, buttonState, x/y
        // precision 1, deviceId, edgeFlags, source and flags.
        MotionEvent event = MotionEvent.obtain(0, mTime, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.onTouchEvent(event);
        // The event is recycled as soon as the view returns, so the view must not hold on to it.
        event.recycle();
    }
}
