package jp.co.telvezo.orcp1.common;

import static jp.co.telvezo.standin.OperatorConsole.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.RemoteException;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.telvezo.orb.host.DefaultHostRtcStub;
import jp.co.telvezo.orb.host.HostSessionService;
import jp.co.telvezo.ore1.host.service.HostRtcStub;
import jp.co.telvezo.ore1.host.service.IHostRtc;
import jp.co.telvezo.ore1.host.service.IHostSessionManager;
import jp.co.telvezo.orsip1.SessionDesc;
import jp.co.telvezo.standin.OperatorConsole;

/** The operator's video frames reach the renderer of the app's factory, which copies them to a bitmap and planes. */
@RunWith(RobolectricTestRunner.class)
public class RtcVideoFrameTest {
    private static final long T = 10000;

    /** A renderer as an app writes one: it keeps its bitmap and plane buffers from frame to frame. */
    static class Renderer implements Rtc.IVideoRenderer {
        static volatile int sFrames;
        static Bitmap sBitmap;
        static ByteBuffer sY, sU, sV;

        @Override
        public void renderFrame(RtcVideoFrame frame) {
            // Passing back the previous bitmap and buffers lets the frame reuse them: a size
            // change recycles the bitmap, and a smaller frame keeps the larger Y buffer.
            sBitmap = frame.copyToBitmap(sBitmap);
            sY = frame.copyPlaneY(sY);
            sU = frame.copyPlaneU(sU);
            sV = frame.copyPlaneV(sV);
            // The count is volatile and incremented last, so a thread that sees the new count also
            // sees the bitmap and buffers set before it.
            sFrames++;
        }
    }

    /** The host service of an app that renders the call's video. */
    public static class VideoHostService extends HostSessionService {
        @Override
        public HostRtcStub.ICallback onCreateRtcStub() {
            return new VideoRtcStub();
        }
    }

    static class VideoRtcStub extends DefaultHostRtcStub implements HostRtcStub.ICallback2 {
        @Override
        public Rtc.IVideoCapturer createVideoCapturer(int token) {
            return new Rtc.IVideoCapturer() {};
        }

        @Override
        public Rtc.IVideoRendererFactory createVideoRendererFactory(int token) {
            // A new Renderer for each request; its output is kept in statics, so the test reads it
            // whichever instance drew the frame.
            return Renderer::new;
        }
    }

    private static void assertColour(int expected, int actual) {
        // Each channel may be off by up to 3 after rounding through YUV.
        assertEquals(Color.red(expected), Color.red(actual), 3);
        assertEquals(Color.green(expected), Color.green(actual), 3);
        assertEquals(Color.blue(expected), Color.blue(actual), 3);
    }

    /** How many bytes of the plane hold the value (within 1). */
    private static int samples(ByteBuffer plane, int value) {
        int n = 0;
        // Bytes are read unsigned with & 0xFF; the whole capacity is scanned, so an exact count
        // also limits any samples left over from earlier frames.
        for (int i = 0; i < plane.capacity(); i++) if (Math.abs((plane.get(i) & 0xFF) - value) <= 1) n++;
        return n;
    }

    @Test
    public void framesDuringACallCopyToABitmapAndPlanes() throws Exception {
        OperatorConsole op = new OperatorConsole(null, "Operator");
        IHostSessionManager manager = IHostSessionManager.Stub.asInterface(
                Robolectric.buildService(VideoHostService.class).create().get().onBind(new Intent()));
        try {
            IHostRtc rtc = manager.start(1, new SessionDesc("sips:127.0.0.1:5061", op.openSession()), false).getRtc();
            assertTrue(op.awaitHostState(4, 1, T));
            // The host makes its Rtc handle just after it reports state 4: configure once it is there.
            assertTrue(waitFor(() -> {
                try {
                    return rtc.configureAutoAcceptEnabled(true);
                } catch (RemoteException e) {
                    return false;
                }
            }, T));
            // With auto accept and auto answer on, the call reaches state 3 without the app
            // calling accept or answer.
            assertTrue(rtc.configureAutoAnswerEnabled(true));
            op.call();
            assertTrue(op.awaitCallState(3, T));

            int colour = Color.rgb(32, 128, 192);
            op.sendVideoFrame(8, 6, colour);
            assertTrue(waitFor(() -> Renderer.sFrames == 1, T));
            Bitmap first = Renderer.sBitmap;
            assertEquals(8, first.getWidth());
            assertEquals(6, first.getHeight());
            assertColour(colour, first.getPixel(0, 0));
            assertColour(colour, first.getPixel(7, 5));
            // I420 planes, BT.601: Y 108, U 170, V 81 (rounded); chroma is 4 x 3.
            assertEquals(48, Renderer.sY.capacity());
            assertEquals(12, Renderer.sU.capacity());
            // Y = 16 + (65.738 × 32 + 129.057 × 128 + 25.064 × 192) / 256 ≈ 107.5, hence 108
            // within 1.
            for (int i = 0; i < 48; i++) assertEquals(108, Renderer.sY.get(i) & 0xFF, 1);
            for (int i = 0; i < 12; i++) assertEquals(170, Renderer.sU.get(i) & 0xFF, 1);
            for (int i = 0; i < 12; i++) assertEquals(81, Renderer.sV.get(i) & 0xFF, 1);

            // A new size: the renderer's bitmap is recycled and replaced; the larger Y buffer is reused.
            ByteBuffer y = Renderer.sY;
            op.sendVideoFrame(4, 2, Color.RED);
            assertTrue(waitFor(() -> Renderer.sFrames == 2, T));
            assertTrue(first.isRecycled());
            assertEquals(4, Renderer.sBitmap.getWidth());
            assertColour(Color.RED, Renderer.sBitmap.getPixel(3, 1));
            // 4 × 2 needs only 8 Y bytes, so the 48-byte buffer is kept.
            assertSame(y, Renderer.sY);

            // A width that is not a multiple of 4 (10 x 6, chroma 5 x 3): the planes hold every sample.
            op.sendVideoFrame(10, 6, Color.BLUE);
            assertTrue(waitFor(() -> Renderer.sFrames == 3, T));
            // Pure blue under BT.601 gives Y = 16 + 25.064 × 255 / 256 ≈ 41, U = 240 and V = 128 −
            // 18.285 × 255 / 256 ≈ 110.
            assertEquals(60, samples(Renderer.sY, 41));
            assertEquals(15, samples(Renderer.sU, 240));
            assertEquals(15, samples(Renderer.sV, 110));
        } finally {
            // In finally so a failed assertion does not leave a session running into later tests.
            manager.shutdown();
            // The session's thread ends by itself after shutdown; let it, so it posts into no later test.
            assertTrue(waitFor(() -> {
                try {
                    return manager.get(1) == null;
                } catch (RemoteException e) {
                    return false;
                }
            }, T));
            op.close();
        }
    }
}
