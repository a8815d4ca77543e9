package jp.co.telvezo.orcp1.host;

/**
 * Remote drawing channel: the peer's strokes arrive as press, move and release points.
 */
public class Paint {
	public static interface ICallback {
		public void onCreate( final Paint paint );
		public void onDestroy();
		public void onStateChanged( final int prevState, final int currState );
		public void onStarted();
		public void onStopped();
		public void onPress( final int x, final int y );
		public void onMove( final int x, final int y );
		public void onRelease( final int x, final int y );
		public void onClear();
	}

	// コンストラクタ
	private Paint( final long objectId ) {
		if ( objectId == 0 ) {
			throw new IllegalArgumentException( "objectId is 0." );
		}
		mObjectId = objectId;
	}

	// メンバ変数
	private final long mObjectId;
}
