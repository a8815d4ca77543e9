package jp.co.telvezo.base;

/**
 * Public Key を表現するクラスです。
 * 
 */
public class PublicKey {
	
	private static final String TAG = "PublicKey";

	private final long mObjectId;
	private boolean mClosed = false;
	
	/**
	 * 公開鍵から署名検証に使用する新しい {@code PublicKey} を構築します。
	 * 
	 * @param buf
	 *            公開鍵のデータ
	 */
	public PublicKey(byte[] buf) {
		// A native id of 0 means creation failed and becomes a RuntimeException.
		long id = create(buf);
		if (id == 0) throw new RuntimeException("create() failed.");
		mObjectId = id;
	}
	
	/**
	 * この {@code PublicKey} のネイティブリソースを解放します。
	 */
	public void close() {
		if (!mClosed) {
			destroy(mObjectId);
			mClosed = true;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}

	/**
	 * ダイジェスト署名を検証します。
	 *
	 * @param data
	 *            署名対象のデータ
	 * @param sig
	 *            データの署名
	 * @param digest_algo
	 *            署名データのダイジェストアルゴリズム
	 * @return ネイティブ層の検証結果
	 */
	public int verifyDigest(byte[] data, byte[] sig, int digest_algo) {
		// The return value is passed through from the native layer unchanged; this class does not
		// define what it means.
		return verifyDigest(mObjectId, data, sig, digest_algo);
	}
	
	private static native long create(byte[] buf);
	
	private static native void destroy(long objectId);

	/**
	 * The algorithm is expected to be one of the DIGEST_ALGO_ constants below.
	 */
	private static native int verifyDigest(long objectId, byte[] data, byte[] sig, int algorithm);
	
	/** ダイジェストアルゴリズムにMD5を使用します。 */
	public static final int DIGEST_ALGO_MD5 = 0;
	/** ダイジェストアルゴリズムにSHA-1を使用します。 */
	public static final int DIGEST_ALGO_SHA1 = 1;
	/** ダイジェストアルゴリズムにSHA-256を使用します。 */
	public static final int DIGEST_ALGO_SHA256 = 2;
}
