package jp.co.telvezo.orcp1.common;

/**
 * File exchange channel. Unlike the other protocols, onDestroy passes the handle that ends.
 */
public class Filex {
	public static interface ICallback {
		public void onCreate( final Filex filex );
		public void onDestroy( final Filex filex );
	}

	// コンストラクタ
	private Filex( final long objectId ) {
		if ( objectId == 0 ) {
			throw new IllegalArgumentException( "objectId is 0." );
		}
		mObjectId = objectId;
	}

	// パラメータ
	public static interface IBuilder {
		public Param getParam();
		public IFactory getFactory();
		public ICallback getCallback();
	}

	public static class Param {
	}

	public static interface IFactory {
	}

	// メンバ変数
	private final long mObjectId;
}
