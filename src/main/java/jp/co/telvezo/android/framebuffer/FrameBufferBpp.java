package jp.co.telvezo.android.framebuffer;

public class FrameBufferBpp
{
    public static final int UNKNOWN = -1;
    public static final int BPP_6   =  6; //!<  6bpp
    public static final int BPP_8   =  8; //!<  8bpp
    public static final int BPP_9   =  9; //!<  9bpp
    public static final int BPP_12  = 12; //!< 12bpp
    public static final int BPP_15  = 15; //!< 15bpp
    public static final int BPP_16  = 16; //!< 16bpp
    public static final int BPP_24  = 24; //!< 24bpp
    public static final int BPP_32  = 32; //!< 32bpp

    /**
     * Maps an Android PixelFormat to bits per pixel, or UNKNOWN when no mapping exists.
     */
    public static int convert(int androidPixelFormat)
    {
        switch(androidPixelFormat)
        {
          // A_8 breaks out of the switch and so returns UNKNOWN, the same as any unlisted format.
          case android.graphics.PixelFormat.A_8:
            break;
          case android.graphics.PixelFormat.RGBA_8888:
          // RGBX_8888 still reports 32 because its unused byte is stored.
          case android.graphics.PixelFormat.RGBX_8888:
            return FrameBufferBpp.BPP_32;
          case android.graphics.PixelFormat.RGB_888:
            return FrameBufferBpp.BPP_24;
          case android.graphics.PixelFormat.RGB_565:
          case android.graphics.PixelFormat.RGBA_4444:
          case android.graphics.PixelFormat.RGBA_5551:
            return FrameBufferBpp.BPP_16;
        }
        return FrameBufferBpp.UNKNOWN;
    }
}
