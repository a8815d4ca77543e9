package jp.co.telvezo.orcp1.host;

/**
 * System info channel: the engine sends the provider's caps, passes on the peer's caps, and on a
 * request pushes the asked categories and drains the provider's items to the peer.
 */
public class SysInfo {
	public static interface ICallback {
		public void onCreate( final SysInfo sysInfo );
		public void onDestroy();
		public void onStateChanged( final int prev, final int current );
	}

	/**
	 * popItem returns null when no item is ready yet.
	 */
	public static interface IProvider {
		public byte[] encodeForPeer( final String value );
		public byte[] getCaps();
		public void abort();
		public void setPeerCaps( final byte[] caps );
		public void pushItems( final byte[] categories );
		public boolean hasMoreItems();
		public Item popItem();
	}

	public static interface IItem {
		public String getKey();
		public String getValue();
	}

	/**
	 * The value may be null (a heading).
	 */
	public static class Item implements IItem {
		public Item( final String key, final String value ) {
			mKey = key;
			mValue = value;
		}
		@Override
		public String getKey() {
			return mKey;
		}
		@Override
		public String getValue() {
			return mValue;
		}

		// メンバ変数
		private final String mKey;
		private final String mValue;
	}

	/**
	 * Names the character set that text is encoded in for the peer.
	 */
	public static interface CallbackProtocolEncoding {
		public String getProtocolEncoding();
	}

	// コンストラクタ
	private SysInfo( final long objectId ) {
		if ( objectId == 0 ) {
			throw new IllegalArgumentException( "objectId is 0." );
		}
		mObjectId = objectId;
	}

	// パラメータ
	public static interface IBuilder {
		public ICallback getCallback();
		public IProvider getProvider();
	}

	// メンバ変数
	private final long mObjectId;
}
