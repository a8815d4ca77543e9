// Stand-in for the native library's RtcVideoFrame natives (jp.co.telvezo.orcp1.common.RtcVideoFrame):
// a video frame of the call is an I420 picture (Y plane width x height, U and V planes of half the size
// rounded up, each row pitch bytes apart) with a rotation in degrees and two times in nanoseconds.
// Duplicates share the picture (counted) until one is made exclusive; copies own a new one. The RTC
// stand-in (ShadowRtc) makes the frames the operator sends and releases them after the renderer's call.
// Colour conversion is BT.601 limited range, in integers.
package jp.co.telvezo.orcp1.common;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(RtcVideoFrame.class)
public class ShadowRtcVideoFrame {

    /** The pixels, shared by a frame and its duplicates: planes Y, U, V. */
    private static final class Picture {
        final int width, height;
        final int[] pitch = new int[3];
        final byte[][] planes = new byte[3][];
        final AtomicInteger refs = new AtomicInteger(1);

        Picture(int width, int height) {
            this.width = width;
            this.height = height;
            for (int p = 0; p < 3; p++) {
                pitch[p] = p == 0 ? width : (width + 1) / 2;
                planes[p] = new byte[pitch[p] * rows(p)];
            }
        }

        int rows(int plane) {
            return plane == 0 ? height : (height + 1) / 2;
        }

        int cols(int plane) {
            return plane == 0 ? width : (width + 1) / 2;
        }

        /** The sample of a plane at (x, y) of the Y plane. */
        int at(int plane, int x, int y) {
            int s = plane == 0 ? 0 : 1;
            return planes[plane][(y >> s) * pitch[plane] + (x >> s)] & 0xFF;
        }

        Picture copy() {
            Picture c = new Picture(width, height);
            for (int p = 0; p < 3; p++) {
                System.arraycopy(planes[p], 0, c.planes[p], 0, planes[p].length);
            }
            return c;
        }
    }

    private static final class Frame {
        Picture pic;
        final int rotation;
        final long elapsedNanos, timeStampNanos;

        Frame(Picture pic, int rotation, long elapsedNanos, long timeStampNanos) {
            this.pic = pic;
            this.rotation = rotation;
            this.elapsedNanos = elapsedNanos;
            this.timeStampNanos = timeStampNanos;
        }
    }

    private static final AtomicLong sNextId = new AtomicLong(1);
    private static final Map<Long, Frame> sFrames = new ConcurrentHashMap<>();

    private static long add(Frame f) {
        long id = sNextId.getAndIncrement();
        sFrames.put(id, f);
        return id;
    }

    /**
     * Hands a solid-colour frame (argb) to the renderer, as a frame that the renderer does not own,
     * and releases it when renderFrame returns.
     */
    static void render(Rtc.IVideoRenderer renderer, int width, int height, int argb, long elapsedNanos,
            long timeStampNanos) {
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        int[] yuv = {
                ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16,
                ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128,
                ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128,
        };
        Picture pic = new Picture(width, height);
        for (int p = 0; p < 3; p++) {
            Arrays.fill(pic.planes[p], (byte) yuv[p]);
        }
        long id = add(new Frame(pic, 0, elapsedNanos, timeStampNanos));
        try {
            renderer.renderFrame(ReflectionHelpers.callConstructor(RtcVideoFrame.class,
                    ClassParameter.from(long.class, id)));
        } finally {
            close(id);
        }
    }

    @Implementation
    protected static void close(long objectId) {
        Frame f = sFrames.remove(objectId);
        if (f != null) {
            f.pic.refs.decrementAndGet();
        }
    }

    @Implementation
    protected static long copy(long objectId) {
        Frame f = sFrames.get(objectId);
        return f == null ? 0 : add(new Frame(f.pic.copy(), f.rotation, f.elapsedNanos, f.timeStampNanos));
    }

    @Implementation
    protected static long duplicate(long objectId) {
        Frame f = sFrames.get(objectId);
        if (f == null) {
            return 0;
        }
        f.pic.refs.incrementAndGet();
        return add(new Frame(f.pic, f.rotation, f.elapsedNanos, f.timeStampNanos));
    }

    /** A frame of its own with the rotation applied (clockwise), so its rotation is 0. */
    @Implementation
    protected static long duplicateRotated(long objectId) {
        Frame f = sFrames.get(objectId);
        if (f == null) {
            return 0;
        }
        Picture src = f.pic;
        boolean turned = f.rotation == 90 || f.rotation == 270;
        Picture dst = new Picture(turned ? src.height : src.width, turned ? src.width : src.height);
        for (int p = 0; p < 3; p++) {
            for (int y = 0; y < dst.rows(p); y++) {
                for (int x = 0; x < dst.cols(p); x++) {
                    int sx, sy;
                    switch (f.rotation) {
                        case 90: sx = y; sy = src.rows(p) - 1 - x; break;
                        case 180: sx = src.cols(p) - 1 - x; sy = src.rows(p) - 1 - y; break;
                        case 270: sx = src.cols(p) - 1 - y; sy = x; break;
                        default: sx = x; sy = y;
                    }
                    dst.planes[p][y * dst.pitch[p] + x] = src.planes[p][sy * src.pitch[p] + sx];
                }
            }
        }
        return add(new Frame(dst, 0, f.elapsedNanos, f.timeStampNanos));
    }

    /** Copies the pixels into a frame of the same size (made exclusive first). */
    @Implementation
    protected static boolean copyToFrame(long objectId, long dstObjectId) {
        Frame f = sFrames.get(objectId), d = sFrames.get(dstObjectId);
        if (f == null || d == null || f.pic.width != d.pic.width || f.pic.height != d.pic.height) {
            return false;
        }
        makeExclusive(dstObjectId);
        for (int p = 0; p < 3; p++) {
            System.arraycopy(f.pic.planes[p], 0, d.pic.planes[p], 0, f.pic.planes[p].length);
        }
        return true;
    }

    @Implementation
    protected static boolean isExclusive(long objectId) {
        Frame f = sFrames.get(objectId);
        return f != null && f.pic.refs.get() == 1;
    }

    @Implementation
    protected static boolean makeExclusive(long objectId) {
        Frame f = sFrames.get(objectId);
        if (f == null) {
            return false;
        }
        if (f.pic.refs.get() > 1) {
            Picture shared = f.pic;
            f.pic = shared.copy();
            shared.refs.decrementAndGet();
        }
        return true;
    }

    private static Picture pic(long objectId) {
        Frame f = sFrames.get(objectId);
        return f == null ? null : f.pic;
    }

    @Implementation
    protected static int getWidth(long objectId) {
        Picture p = pic(objectId);
        return p == null ? 0 : p.width;
    }

    @Implementation
    protected static int getHeight(long objectId) {
        Picture p = pic(objectId);
        return p == null ? 0 : p.height;
    }

    @Implementation
    protected static int getChromaWidth(long objectId) {
        Picture p = pic(objectId);
        return p == null ? 0 : p.cols(1);
    }

    @Implementation
    protected static int getChromaHeight(long objectId) {
        Picture p = pic(objectId);
        return p == null ? 0 : p.rows(1);
    }

    /** Bytes of one chroma plane. */
    @Implementation
    protected static int getChromaSize(long objectId) {
        Picture p = pic(objectId);
        return p == null ? 0 : p.pitch[1] * p.rows(1);
    }

    @Implementation
    protected static int getYPitch(long objectId) {
        Picture p = pic(objectId);
        return p == null ? 0 : p.pitch[0];
    }

    @Implementation
    protected static int getUPitch(long objectId) {
        Picture p = pic(objectId);
        return p == null ? 0 : p.pitch[1];
    }

    @Implementation
    protected static int getVPitch(long objectId) {
        Picture p = pic(objectId);
        return p == null ? 0 : p.pitch[2];
    }

    @Implementation
    protected static long getElapsedNanos(long objectId) {
        Frame f = sFrames.get(objectId);
        return f == null ? 0 : f.elapsedNanos;
    }

    @Implementation
    protected static long getTimeStampNanos(long objectId) {
        Frame f = sFrames.get(objectId);
        return f == null ? 0 : f.timeStampNanos;
    }

    @Implementation
    protected static int getRotation(long objectId) {
        Frame f = sFrames.get(objectId);
        return f == null ? 0 : f.rotation;
    }

    /** YUV to ARGB_8888 into a mutable bitmap of the frame's size. */
    @Implementation
    protected static boolean copyToBitmap(long objectId, Bitmap bitmap) {
        Picture p = pic(objectId);
        if (p == null || bitmap == null || !bitmap.isMutable() || bitmap.getConfig() != Bitmap.Config.ARGB_8888
                || bitmap.getWidth() != p.width || bitmap.getHeight() != p.height) {
            return false;
        }
        int[] argb = new int[p.width * p.height];
        for (int y = 0; y < p.height; y++) {
            for (int x = 0; x < p.width; x++) {
                int c = 298 * (p.at(0, x, y) - 16), d = p.at(1, x, y) - 128, e = p.at(2, x, y) - 128;
                argb[y * p.width + x] = 0xFF000000 | clamp((c + 409 * e + 128) >> 8) << 16
                        | clamp((c - 100 * d - 208 * e + 128) >> 8) << 8 | clamp((c + 516 * d + 128) >> 8);
            }
        }
        bitmap.setPixels(argb, 0, p.width, 0, 0, p.width, p.height);
        return true;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /** Copies a plane row by row into a direct buffer, rows pitch bytes apart (at most the plane's). */
    private static boolean copyPlane(long objectId, int plane, Buffer buffer, int pitch, int height) {
        Picture p = pic(objectId);
        if (p == null || !(buffer instanceof ByteBuffer) || !buffer.isDirect() || pitch < 0 || height < 0
                || buffer.capacity() < (long) pitch * height) {
            return false;
        }
        ByteBuffer dst = ((ByteBuffer) buffer).duplicate();
        dst.limit(dst.capacity());
        int n = Math.min(pitch, p.cols(plane));
        for (int y = 0; y < Math.min(height, p.rows(plane)); y++) {
            dst.position(y * pitch);
            dst.put(p.planes[plane], y * p.pitch[plane], n);
        }
        return true;
    }

    @Implementation
    protected static boolean copyPlaneY(long objectId, Buffer buffer, int pitch, int height) {
        return copyPlane(objectId, 0, buffer, pitch, height);
    }

    @Implementation
    protected static boolean copyPlaneU(long objectId, Buffer buffer, int pitch, int height) {
        return copyPlane(objectId, 1, buffer, pitch, height);
    }

    @Implementation
    protected static boolean copyPlaneV(long objectId, Buffer buffer, int pitch, int height) {
        return copyPlane(objectId, 2, buffer, pitch, height);
    }
}
