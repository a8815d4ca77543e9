package jp.co.telvezo.android.framebuffer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayTest {

    /** The real display size and the initial desktop scale (65535 / density) of a 360x640 dp xhdpi screen. */
    @Test
    public void realSizeAndScaleFollowTheDisplay() {
        // Density xhdpi is 2, so 360x640 dp is 720x1280 px and the scale is 65535 / 2.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);

        assertEquals(new Point(720, 1280), new DisplayUtility().getRealSize(wm.getDefaultDisplay()));
        assertEquals(65535f / 2, FrameBufferScaler.getScaledReasonableScale(wm), 0.01f);
    }
}
