package jp.co.telvezo.orcp1.host;

/**
 * Session timer shown to both sides: the engine reports the elapsed seconds every update span.
 */
public class Timer {
	public static interface ICallback {
		public void onCreate( final Timer timer );
		public void onDestroy();
		public void onVisibleChanged( final boolean visible );
		public void onUpdated( final int elapsedSeconds );
		public void onNotifyEvent( final int event );
	}

	// コンストラクタ
	private Timer( final long objectId ) {
		if ( objectId == 0 ) {
			throw new IllegalArgumentException( "objectId is 0." );
		}
		mObjectId = objectId;
	}

	// パラメータ
	public static interface IBuilder {
		public ICallback getCallback();
		public int getUpdateSpanMillis();
	}

	// メンバ変数
	private final long mObjectId;
}
