/*
 * Sends typed byte values through a native object referenced by a nonzero handle, and defines the
 * callback and parameter types used with it. The constructor is private and rejects a zero handle.
 * ICallback's onCreate delivers the Tlvx instance that send is called on, and onReceive and onSend
 * report traffic. Param checks the receive and send value lengths, the fragment length and the
 * send queue depth against fixed ranges before storing them.
 */
package jp.co.telvezo.orcp1.common;

public class Tlvx {
	public static interface ICallback {
		public void onCreate( final Tlvx tlvx );
		public void onDestroy();
		public void onReceive( final int type, final byte[] value );
		public void onSend( final int id, final int type, final int len );
	};
	
	// コンストラクタ
	private Tlvx( final long objectId ) {
		// Rejecting zero ensures that every instance refers to a native object.
		if ( objectId == 0 ) {
			throw new IllegalArgumentException( "objectId is 0." );
		}
		mObjectId = objectId;
	}
	
	// 送信
	public long send( final int type, final byte[] value ) {
		// An empty array is turned into null, so the native side sees one form for "no value".
		if ( value != null && value.length == 0 ) {
			return send( mObjectId, type, null );
		}
		return send( mObjectId, type, value );
	}
	public long send( final int type ) {
		// Delegates so that a send without a value takes the same null path as an empty array.
		return send( type, null );
	}
	
	// パラメータ
	public static interface IBuilder {
		public Param getParam();
		public ICallback getCallback();
	}
	
	public static class Param {
		public Param(
			final int receiveValueLengthMax,
			final int sendValueLengthMax,
			final int sendFragmentLengthMax,
			final int sendQueueMax )
		{
			// The bounds are checked in order, and the first failure throws. For example, a
			// sendFragmentLengthMax of 8192 passes both value-length checks, then fails as too big
			// because it is above 4096.
			if ( receiveValueLengthMax < VALUE_LEN_MINIMUM ) {
				throw new IllegalArgumentException( "receiveValueLengthMax is too small." );
			}
			if ( receiveValueLengthMax > VALUE_LEN_MAXIMUM ) {
				throw new IllegalArgumentException( "receiveValueLengthMax is too big." );
			}
			if ( sendValueLengthMax < VALUE_LEN_MINIMUM ) {
				throw new IllegalArgumentException( "sendValueLengthMax is too small." );
			}
			if ( sendValueLengthMax > VALUE_LEN_MAXIMUM ) {
				throw new IllegalArgumentException( "sendValueLengthMax is too big." );
			}
			if ( sendFragmentLengthMax < FRAGMENT_LEN_MINIMUM ) {
				throw new IllegalArgumentException( "sendFragmentLengthMax is too small." );
			}
			if ( sendFragmentLengthMax > FRAGMENT_LEN_MAXIMUM ) {
				throw new IllegalArgumentException( "sendFragmentLengthMax is too big." );
			}
			if ( sendQueueMax < SEND_QUEUE_MINIMUM ) {
				throw new IllegalArgumentException( "sendQueueMax is too small." );
			}
			if ( sendQueueMax > SEND_QUEUE_MAXIMUM ) {
				throw new IllegalArgumentException( "sendQueueMax is too big." );
			}
			this.receiveValueLengthMax = receiveValueLengthMax;
			this.sendValueLengthMax = sendValueLengthMax;
			this.sendFragmentLengthMax = sendFragmentLengthMax;
			this.sendQueueMax = sendQueueMax;
		}
		/**
		 * The defaults are 16 KiB for both value lengths, 1024-byte fragments and a queue of 64,
		 * and all of them lie inside the checked ranges.
		 */
		public Param() {
			this(
				VALUE_LEN_DEFAULT,
				VALUE_LEN_DEFAULT,
				FRAGMENT_LEN_DEFAULT,
				SEND_QUEUE_DEFAULT );
		}
		
		// メンバ変数
		public final int receiveValueLengthMax;
		public final int sendValueLengthMax;
		public final int sendFragmentLengthMax;
		public final int sendQueueMax;
		
		// 定数
		public static final int VALUE_LEN_MINIMUM = 1;
		public static final int VALUE_LEN_DEFAULT = 16 * 1024;
		public static final int VALUE_LEN_MAXIMUM = 256 * 1024;
		public static final int FRAGMENT_LEN_MINIMUM = 1;
		public static final int FRAGMENT_LEN_DEFAULT = 1024;
		public static final int FRAGMENT_LEN_MAXIMUM = 4096;
		public static final int SEND_QUEUE_MINIMUM = 1;
		public static final int SEND_QUEUE_DEFAULT = 64;
		public static final int SEND_QUEUE_MAXIMUM = 1024;
	};
	
	// ネイティブ
	private static native long send( final long objectId, final int type, final byte[] value );
	
	// メンバ変数
	private final long mObjectId;
}
