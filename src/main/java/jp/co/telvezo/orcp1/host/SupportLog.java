package jp.co.telvezo.orcp1.host;

/**
 * Support log channel: the peer asks for the support log, which begins with the system info
 * header lines given in Param.
 */
public class SupportLog {
	public static interface ICallback {
		public void onCreate( final SupportLog supportLog );
		public void onDestroy();
	}

	// コンストラクタ
	private SupportLog( final long objectId ) {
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
		public Param( final String sysInfo ) {
			this.sysInfo = sysInfo;
		}

		// メンバ変数
		public final String sysInfo;
	}

	/**
	 * Builds the system info as "Key: value" lines in the order added. A mandatory line is always
	 * written (a null value as empty); an optional line with a null value is left out.
	 */
	public static class SysInfoBuilder {
		public void addMandatory( final String key, final String value ) {
			add( key, ( value == null ) ? "" : value );
		}
		public void addOptional( final String key, final String value ) {
			if ( value != null ) {
				add( key, value );
			}
		}
		public String create() {
			return mLines.toString();
		}

		private void add( final String key, final String value ) {
			mLines.append( key ).append( ": " ).append( value ).append( "\r\n" );
		}

		// メンバ変数
		private final StringBuilder mLines = new StringBuilder();
	}

	// メンバ変数
	private final long mObjectId;
}
