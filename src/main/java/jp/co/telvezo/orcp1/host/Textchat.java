package jp.co.telvezo.orcp1.host;

/**
 * Text chat channel of a session; its size limits are orcp1.common.Textchat.TextchatParam.
 */
public class Textchat {
	public static interface ICallback {
		public void onCreate( final Textchat textchat );
		public void onDestroy();
		public void onStateChanged( final int prev, final int current );
		public void onMessage( final String message );
	}

	// コンストラクタ
	private Textchat( final long objectId ) {
		if ( objectId == 0 ) {
			throw new IllegalArgumentException( "objectId is 0." );
		}
		mObjectId = objectId;
	}

	// パラメータ
	public static interface IBuilder {
		public ICallback getCallback();
		public jp.co.telvezo.orcp1.common.Textchat.TextchatParam getParam();
	}

	// メンバ変数
	private final long mObjectId;
}
