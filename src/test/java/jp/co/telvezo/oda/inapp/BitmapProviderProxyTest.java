package jp.co.telvezo.oda.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import jp.co.telvezo.android.framebuffer.DisplayUtility;
import jp.co.telvezo.orkit.ui.BitmapProviderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J8, first half: the activity's views are drawn into a frame of the display's size through the proxy the engine reads. */
@RunWith(RobolectricTestRunner.class)
public class BitmapProviderProxyTest {

    @Test
    public void activityIsDrawnThroughTheProxyOnceAProviderIsSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View content = new View(activity);
        content.setBackgroundColor(Color.BLUE);
        activity.setContentView(content);
        shadowOf(Looper.getMainLooper()).idle();

        BitmapProviderProxy proxy = new BitmapProviderProxy();
        assertEquals(new Point(0, 0), proxy.getSize());
        assertFalse(proxy.isDirty());

        proxy.setProvider(BitmapProviderFactory.create(activity, 0));
        assertTrue(proxy.isDirty());
        Point size = proxy.getSize();
        assertEquals(new DisplayUtility().getRealSize(activity.getSystemService(WindowManager.class).getDefaultDisplay()), size);
        Bitmap frame = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        int polls = 0;
        while (!proxy.draw(canvas)) {
            assertTrue("no frame after 10 polls", ++polls < 10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int[] at = new int[2];
        content.getLocationOnScreen(at);
        assertEquals(Color.BLUE, frame.getPixel(at[0] + content.getWidth() / 2, at[1] + content.getHeight() / 2));

        proxy.setProvider(null);
        assertFalse(proxy.draw(canvas));
    }
}
