package jp.co.telvezo.orcp1.host;

/**
 * Reboot request channel: the peer asks for a reboot, the host accepts or denies it, and the
 * callback hears when the device may reboot.
 */
public class Reboot {
	public static interface ICallback {
		public void onCreate( final Reboot reboot );
		public void onDestroy();
		public void onStateChanged( final int from, final int to );
		public void onRequested( final boolean autoAcceptsRemoteControlAfterReboot, final int mode );
		public void onReadyToReboot( final boolean autoAcceptsRemoteControlAfterReboot, final int mode );
	}

	// コンストラクタ
	private Reboot( final long objectId ) {
		if ( objectId == 0 ) {
			throw new IllegalArgumentException( "objectId is 0." );
		}
		mObjectId = objectId;
	}

	// 操作
	public boolean accept() {
		return accept( mObjectId ) == 0;
	}
	public boolean deny() {
		return deny( mObjectId ) == 0;
	}

	// ネイティブ
	private static native int accept( final long objectId );
	private static native int deny( final long objectId );

	// メンバ変数
	private final long mObjectId;
}
