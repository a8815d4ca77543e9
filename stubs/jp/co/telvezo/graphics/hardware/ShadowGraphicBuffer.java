// Stand-in for the device's gralloc natives of jp.co.telvezo.graphics.hardware.GraphicBuffer:
// a buffer is a direct ByteBuffer of width x height pixels (the stride is the width) of the
// format's size, held under a handle.
package jp.co.telvezo.graphics.hardware;

import android.graphics.PixelFormat;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(GraphicBuffer.class)
public class ShadowGraphicBuffer {

    private static final int EINVAL = -22;

    static final class Buffer {
        int width;
        int height;
        int format;
        int usage;
        ByteBuffer pixels;
    }

    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, Buffer> sBuffers = new ConcurrentHashMap<>();

    static Buffer get(long handle) {
        return sBuffers.get(handle);
    }

    private static Buffer allocate(int width, int height, int format, int usage) {
        PixelFormat info = new PixelFormat();
        try {
            PixelFormat.getPixelFormatInfo(format, info);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (width <= 0 || height <= 0 || info.bytesPerPixel <= 0) {
            return null;
        }
        Buffer buffer = new Buffer();
        buffer.width = width;
        buffer.height = height;
        buffer.format = format;
        buffer.usage = usage;
        buffer.pixels = ByteBuffer.allocateDirect(width * height * info.bytesPerPixel);
        return buffer;
    }

    @Implementation
    protected static long nativeCreate(int width, int height, int format, int usage) {
        Buffer buffer = allocate(width, height, format, usage);
        if (buffer == null) {
            return 0;
        }
        long handle = sNextHandle.getAndIncrement();
        sBuffers.put(handle, buffer);
        return handle;
    }

    @Implementation
    protected static void nativeClose(long handle) {
        sBuffers.remove(handle);
    }

    @Implementation
    protected static ByteBuffer nativeLock(long handle, int usage) {
        Buffer buffer = sBuffers.get(handle);
        return buffer == null ? null : buffer.pixels.duplicate();
    }

    @Implementation
    protected static int nativeUnlock(long handle) {
        return sBuffers.containsKey(handle) ? 0 : EINVAL;
    }

    @Implementation
    protected static NativeWindowBuffer nativeGetNativeWindowBuffer(long handle) {
        if (!sBuffers.containsKey(handle)) {
            return null;
        }
        return ReflectionHelpers.callConstructor(NativeWindowBuffer.class, ClassParameter.from(long.class, handle));
    }

    @Implementation
    protected static int nativeReallocate(long handle, int width, int height, int format, int usage) {
        Buffer buffer = allocate(width, height, format, usage);
        if (buffer == null || !sBuffers.containsKey(handle)) {
            return EINVAL;
        }
        sBuffers.put(handle, buffer);
        return 0;
    }
}
