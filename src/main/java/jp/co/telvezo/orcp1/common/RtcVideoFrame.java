/*
 * Wraps a native video frame that is identified by a long handle, and every accessor passes that
 * handle to a matching static native method. Frames made by copy, duplicate or duplicateRotated
 * own their handle and release it once, through close or finalization. Frames built with the
 * one-argument constructor never release it. The bitmap and plane copies reuse a target the caller
 * passes in when it fits, and allocate a new one otherwise, so callers must keep the returned
 * object.
 */
package jp.co.telvezo.orcp1.common;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

// ビデオフレーム

public class RtcVideoFrame {
	// コンストラクタ
	private RtcVideoFrame( final long objectId ) {
		// A frame built this way does not own the native object, so close never releases it.
		this( objectId, false );
	}
	private RtcVideoFrame( final long objectId, final boolean needsToClose ) {
		mObjectId = objectId;
		mNeedsToClose = needsToClose;
	}
	
	// 廃棄する
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		close();
	}
	public void close() {
		// Stops a second release of the same native object and any release of an object this
		// wrapper does not own. mIsClosed is set only after the native close returns.
		if ( mIsClosed || ! mNeedsToClose ) {
			return;
		}
		close( mObjectId );
		mIsClosed = true;
	}
	
	// 操作 : 複製
	public RtcVideoFrame copy() {
		final long objectId = copy( mObjectId );
		// A zero handle from the native side means the copy failed, and null is returned.
		// Otherwise the wrapper owns the new handle, and the caller should close it.
		if ( objectId == 0 ) {
			return null;
		}
		return new RtcVideoFrame( objectId, true );
	}
	/**
	 * Follows the same rules as copy: null on a zero handle, otherwise an owned wrapper.
	 */
	public RtcVideoFrame duplicate() {
		final long objectId = duplicate( mObjectId );
		if ( objectId == 0 ) {
			return null;
		}
		return new RtcVideoFrame( objectId, true );
	}
	public RtcVideoFrame duplicateRotated() {
		// Follows the same rules as copy: null on a zero handle, otherwise an owned wrapper.
		final long objectId = duplicateRotated( mObjectId );
		if ( objectId == 0 ) {
			return null;
		}
		return new RtcVideoFrame( objectId, true );
	}
	
	// 操作 : 変換
	public boolean copyToFrame( final RtcVideoFrame dst ) {
		// A null destination returns false without calling native code; otherwise the native
		// result is passed back.
		if ( dst == null ) {
			return false;
		}
		return copyToFrame( mObjectId, dst.mObjectId );
	}
	
	// プロパティ
	public boolean isExclusive() {
		return isExclusive( mObjectId );
	}
	public boolean makeExclusive() {
		return makeExclusive( mObjectId );
	}
	public int getWidth() {
		return getWidth( mObjectId );
	}
	public int getHeight() {
		return getHeight( mObjectId );
	}
	public int getChromaWidth() {
		return getChromaWidth( mObjectId );
	}
	public int getChromaHeight() {
		return getChromaHeight( mObjectId );
	}
	public int getChromaSize() {
		return getChromaSize( mObjectId );
	}
	public int getYPitch() {
		return getYPitch( mObjectId );
	}
	public int getUPitch() {
		return getUPitch( mObjectId );
	}
	public int getVPitch() {
		return getVPitch( mObjectId );
	}
	public long getElapsedNanos() {
		return getElapsedNanos( mObjectId );
	}
	public long getTimeStampNanos() {
		return getTimeStampNanos( mObjectId );
	}
	public int getRotation() {
		return getRotation( mObjectId );
	}
	
	// 変換 : Bitmap
	public Bitmap copyToBitmap( final Bitmap bitmap ) {
		final int w = getWidth();
		final int h = getHeight();
		final boolean bitmapIsNull = ( bitmap == null );
		Bitmap newBitmap = bitmap;
		// The bitmap is reused only when its size matches the frame exactly. For example, with a
		// 640x480 frame and a 320x240 bitmap, the passed bitmap is recycled and is unusable
		// afterwards, and a new 640x480 ARGB_8888 bitmap is created.
		if ( bitmapIsNull ||
			 w != newBitmap.getWidth() ||
			 h != newBitmap.getHeight() ) {
			if ( ! bitmapIsNull ) {
				newBitmap.recycle();
			}
			newBitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
		}
		// The native success flag is ignored, and the bitmap is returned either way.
		copyToBitmap( mObjectId, newBitmap );
		return newBitmap;
	}
	
	// 変換 : OpenGL
	public int getYPitchGL() {
		// Rounds the pitch up to a multiple of 4, e.g. 642 becomes 644, so rows match OpenGL's
		// default unpack alignment.
		return ( ( getYPitch() + STRIDE_MINUS_ONE ) & STRIDE_MASK );
	}
	/**
	 * The U plane uses the same round-up as the Y plane.
	 */
	public int getUPitchGL() {
		return ( ( getUPitch() + STRIDE_MINUS_ONE ) & STRIDE_MASK );
	}
	public int getVPitchGL() {
		return ( ( getVPitch() + STRIDE_MINUS_ONE ) & STRIDE_MASK );
	}
	public ByteBuffer copyPlaneY( ByteBuffer dstBuffer ) {
		final int pitch = getYPitchGL();
		final int height = getHeight();
		// The buffer size is the aligned pitch times the row count; for example, a pitch of 644
		// and 480 rows need 309,120 bytes.
		final int capacity = ( pitch * height );
		// The buffer may be replaced, so the returned one must be used, not the argument.
		dstBuffer = makeSureBufferCapacity( dstBuffer, capacity );
		copyPlaneY( mObjectId, dstBuffer, pitch, height );
		return dstBuffer;
	}
	public ByteBuffer copyPlaneU( ByteBuffer dstBuffer ) {
		final int pitch = getUPitchGL();
		// The chroma planes use the chroma height, not the frame height, for their row count.
		final int height = getChromaHeight();
		final int capacity = ( pitch * height );
		dstBuffer = makeSureBufferCapacity( dstBuffer, capacity );
		copyPlaneU( mObjectId, dstBuffer, pitch, height );
		return dstBuffer;
	}
	public ByteBuffer copyPlaneV( ByteBuffer dstBuffer ) {
		final int pitch = getVPitchGL();
		final int height = getChromaHeight();
		final int capacity = ( pitch * height );
		dstBuffer = makeSureBufferCapacity( dstBuffer, capacity );
		copyPlaneV( mObjectId, dstBuffer, pitch, height );
		return dstBuffer;
	}
	private ByteBuffer makeSureBufferCapacity( ByteBuffer dstBuffer, final int capcity ) {
		// A buffer is replaced only when it is null or too small. A larger buffer is kept, so its
		// capacity can exceed the bytes written. Replacements are always direct buffers.
		if ( dstBuffer == null || dstBuffer.capacity() < capcity ) {
			dstBuffer = ByteBuffer.allocateDirect( capcity );
		}
		return dstBuffer;
	}
	
	// ネイティブ
	private static native void close( final long objectId );
	private static native long copy( final long objectId );
	private static native long duplicate( final long objectId );
	private static native long duplicateRotated( final long objectId );
	private static native boolean copyToFrame( final long objectId, final long dstObjectId );
	private static native boolean isExclusive( final long objectId );
	private static native boolean makeExclusive( final long objectId );
	private static native int getWidth( final long objectId );
	private static native int getHeight( final long objectId );
	private static native int getChromaWidth( final long objectId );
	private static native int getChromaHeight( final long objectId );
	private static native int getChromaSize( final long objectId );
	private static native int getYPitch( final long objectId );
	private static native int getUPitch( final long objectId );
	private static native int getVPitch( final long objectId );
	private static native int getPixelWidth( final long objectId );
	private static native int getPixelHeight( final long objectId );
	private static native long getElapsedNanos( final long objectId );
	private static native long getTimeStampNanos( final long objectId );
	private static native int getRotation( final long objectId );
	private static native boolean copyToBitmap( final long objectId, final Bitmap bitmap );
	private static native boolean copyPlaneY( final long objectId, final Buffer buffer, final int pitch, final int height );
	private static native boolean copyPlaneU( final long objectId, final Buffer buffer, final int pitch, final int height );
	private static native boolean copyPlaneV( final long objectId, final Buffer buffer, final int pitch, final int height );
	
	// メンバ変数
	private final long mObjectId;
	/**
	 * Is true only for frames created by the copy and duplicate methods of this class.
	 */
	private final boolean mNeedsToClose;
	/**
	 * Becomes true after the first native close, so later calls from close or finalize do nothing.
	 */
	private boolean mIsClosed;
	
	// 定数
	private static final int STRIDE = 4;
	private static final int STRIDE_MINUS_ONE = ( STRIDE - 1 );
	/**
	 * ~3 clears the low two bits, so adding 3 and then masking rounds up to a multiple of 4. This
	 * works only because STRIDE is a power of two.
	 */
	private static final int STRIDE_MASK = ( ~ STRIDE_MINUS_ONE );
}
