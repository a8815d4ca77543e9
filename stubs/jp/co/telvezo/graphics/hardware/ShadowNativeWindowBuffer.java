// Stand-in for the device natives of jp.co.telvezo.graphics.hardware.NativeWindowBuffer: reads the
// fields of the stand-in gralloc buffer (ShadowGraphicBuffer) under the same handle; 0 once it is gone.
package jp.co.telvezo.graphics.hardware;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeWindowBuffer.class)
public class ShadowNativeWindowBuffer {

    @Implementation
    protected static int nativeGetWidth(long handle) {
        ShadowGraphicBuffer.Buffer buffer = ShadowGraphicBuffer.get(handle);
        return buffer == null ? 0 : buffer.width;
    }

    @Implementation
    protected static int nativeGetHeight(long handle) {
        ShadowGraphicBuffer.Buffer buffer = ShadowGraphicBuffer.get(handle);
        return buffer == null ? 0 : buffer.height;
    }

    @Implementation
    protected static int nativeGetStride(long handle) {
        return nativeGetWidth(handle);
    }

    @Implementation
    protected static int nativeGetFormat(long handle) {
        ShadowGraphicBuffer.Buffer buffer = ShadowGraphicBuffer.get(handle);
        return buffer == null ? 0 : buffer.format;
    }

    @Implementation
    protected static int nativeGetUsage(long handle) {
        ShadowGraphicBuffer.Buffer buffer = ShadowGraphicBuffer.get(handle);
        return buffer == null ? 0 : buffer.usage;
    }
}
