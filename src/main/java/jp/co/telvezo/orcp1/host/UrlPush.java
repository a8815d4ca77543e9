package jp.co.telvezo.orcp1.host;

/**
 * URL push channel: the peer sends a URL for the host to open.
 */
public class UrlPush {
	public static interface ICallback {
		public void onCreate( final UrlPush urlPush );
		public void onDestroy();
		public void onPush( final String url );
	}

	// コンストラクタ
	private UrlPush( final long objectId ) {
		if ( objectId == 0 ) {
			throw new IllegalArgumentException( "objectId is 0." );
		}
		mObjectId = objectId;
	}

	// パラメータ
	public static interface IBuilder {
		public ICallback getCallback();
		public Param getParam();
	}

	public static class Param {
	}

	// メンバ変数
	private final long mObjectId;
}
