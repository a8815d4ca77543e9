package jp.co.telvezo.android.framebuffer;

/**
 * フレームバッファのピクセルフォーマット
 *
 */
public class FrameBufferPixelFormat
{
    public static final int UNKNOWN  = -1;
    public static final int RGB565   = 0x00; //!< <pre>  RGB(565) </pre>
    public static final int RGBA5551 = 0x01; //!< <pre>RGBA(5551) </pre>
    public static final int RGBA4444 = 0x02; //!< <pre>RGBA(4444) </pre>
    public static final int ARGB1555 = 0x03; //!< <pre>ARGB(1555) </pre>
    public static final int ARGB4444 = 0x04; //!< <pre>ARGB(4444) </pre>
    public static final int RGB888   = 0x05; //!< <pre>   RGB(888)</pre>
    public static final int RGBA8888 = 0x06; //!< <pre>RGBA(8888) </pre>
    public static final int ARGB8888 = 0x07; //!< <pre>ARGB(8888) </pre>
    public static final int BGR565   = 0x08; //!< <pre>BGR(565)   </pre>
    public static final int ABGR1555 = 0x09; //!< <pre>ABGR(1555) </pre>
    public static final int ABGR4444 = 0x0a; //!< <pre>ABGR(4444) </pre>
    public static final int BGRA5551 = 0x0b; //!< <pre>BGRA(5551) </pre>
    public static final int BGRA4444 = 0x0c; //!< <pre>BGRA(4444) </pre>
    public static final int BGR888   = 0x0d; //!< <pre>BGR(888)   </pre>
    public static final int ABGR8888 = 0x0e; //!< <pre>ABGR(8888) </pre>
    public static final int BGRA8888 = 0x0f; //!< <pre>BGRA(8888) </pre>
    public static final int INDEX8   = 0x10; //!< <pre>インデックス</pre>

    /**
     * Maps Android formats to the reversed component order, e.g. RGBA_8888 becomes ABGR8888 and
     * RGB_565 becomes BGR565; A_8 and unlisted formats give UNKNOWN.
     */
    public static int convert(int androidPixelFormat)
    {
        switch(androidPixelFormat)
        {
        case android.graphics.PixelFormat.A_8:
            break;
        case android.graphics.PixelFormat.RGBA_8888:
        // RGBX_8888 is reported as ABGR8888 like RGBA_8888, so the X byte is treated as alpha.
        case android.graphics.PixelFormat.RGBX_8888:
            return FrameBufferPixelFormat.ABGR8888;
        case android.graphics.PixelFormat.RGB_888:
            return FrameBufferPixelFormat.BGR888;
        case android.graphics.PixelFormat.RGB_565:
            return FrameBufferPixelFormat.BGR565;
        case android.graphics.PixelFormat.RGBA_4444:
            return FrameBufferPixelFormat.ABGR4444;
        case android.graphics.PixelFormat.RGBA_5551:
            return FrameBufferPixelFormat.ABGR1555;
        default:
            break;
        }
        return FrameBufferPixelFormat.UNKNOWN;
    }
}
