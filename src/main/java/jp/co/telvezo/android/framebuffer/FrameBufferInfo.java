package jp.co.telvezo.android.framebuffer;

import java.io.FileDescriptor;

/**
 * フレームバッファの情報を示す構造体
 *
 */
public class FrameBufferInfo
{
    public int width;  //!< 通常のinfo.widthに該当
    public int height; //!< 通常のinfo.heightに該当
    /**
     * 1ドットあたりのビット数
     */
    public int bpp;    //!< 1ドットあたりの占有ビット数
    /**
     * <code>FrameBufferPixelFormat</code>のいずれか
     */
    public int pixelFormat;

    /**
     * バッファの向き
     */
    public int orientation;

    /**
     * 1ラインあたりの長さ。
     */
    public int stride;

    /**
     * 実効メモリサイズ
     */
    public int size;

    /**
     * フレームバッファのファイルディスクリプタ
     */
    public FileDescriptor fd;


    public boolean bufferIsScaled;
    public boolean bufferIsRotated;

    /**
     * Zeroes everything and drops the file descriptor reference; the constructor relies on this
     * for its initial state.
     */
    public void reset()
    {
        this.width  = 0;
        this.height = 0;
        this.bpp    = 0;
        this.pixelFormat = 0;
        this.orientation = 0;
        this.stride = 0;
        this.size   = 0;
        this.fd     = null;
        this.bufferIsScaled = false;
        this.bufferIsRotated = false;
    }

    public FrameBufferInfo()
    {
        this.reset();
    }

    /**
     * Shallow copy: fd is shared with src, not duplicated.
     */
    public void copy(FrameBufferInfo src)
    {
        this.width          = src.width;
        this.height         = src.height;
        this.bpp            = src.bpp;
        this.pixelFormat    = src.pixelFormat;
        this.orientation    = src.orientation;
        this.stride         = src.stride;
        this.size           = src.size;
        this.fd             = src.fd;
        this.bufferIsScaled  = src.bufferIsScaled;
        this.bufferIsRotated = src.bufferIsRotated;
    }
}
