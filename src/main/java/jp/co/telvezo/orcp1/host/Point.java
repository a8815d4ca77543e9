package jp.co.telvezo.orcp1.host;

/**
 * Remote pointer channel: the peer shows, moves and hides a marker; form picks the marker
 * (0 normal, 1 good).
 */
public class Point {
	public static interface ICallback {
		public void onCreate( final Point point );
		public void onDestroy();
		public void onStateChanged( final int prevState, final int currState );
		public void onStarted();
		public void onStopped();
		public void onShow( final int form, final int x, final int y );
		public void onHide();
		public void onMove( final int x, final int y );
	}

	// コンストラクタ
	private Point( final long objectId ) {
		if ( objectId == 0 ) {
			throw new IllegalArgumentException( "objectId is 0." );
		}
		mObjectId = objectId;
	}

	// メンバ変数
	private final long mObjectId;
}
