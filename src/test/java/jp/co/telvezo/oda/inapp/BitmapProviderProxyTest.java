package jp.co.telvezo.oda.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import jp.co.telvezo.orkit.ui.BitmapProviderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The proxy the engine reads has no frame until a provider is set, and none again once it is taken away. */
@RunWith(RobolectricTestRunner.class)
public class BitmapProviderProxyTest {

    @Test
    public void withoutAProviderThereIsNoFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A 1x1 target is enough, since only draw's return value is checked.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

        // A fresh proxy reports size (0, 0), is not dirty, and draw returns false, so there is no
        // frame to read.
        BitmapProviderProxy proxy = new BitmapProviderProxy();
        assertEquals(new Point(0, 0), proxy.getSize());
        assertFalse(proxy.isDirty());
        assertFalse(proxy.draw(canvas));

        // Setting a provider marks the proxy dirty at once, before anything is drawn.
        proxy.setProvider(BitmapProviderFactory.create(activity, 0));
        assertTrue(proxy.isDirty());

        // Clearing with null must return to the fresh state, including clearing the dirty flag.
        proxy.setProvider(null);
        assertEquals(new Point(0, 0), proxy.getSize());
        assertFalse(proxy.isDirty());
        assertFalse(proxy.draw(canvas));
    }
}
