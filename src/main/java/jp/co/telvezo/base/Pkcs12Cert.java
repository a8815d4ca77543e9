/*
 * Wraps a PKCS#12 object held in native code behind a nonzero handle returned by create(). The
 * password is kept on the Java side next to the handle, because duplicate() and writeToParcel()
 * export the raw PKCS#12 bytes from the handle and need it again to build a new native object from
 * them. close() frees the handle at most once, and finalize() calls close() as a fallback for
 * instances that were never closed.
 */
package jp.co.telvezo.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PKCS#12 (PFX) 証明書とそれに付随する秘密鍵を表すクラスです。
 * 
 */
public class Pkcs12Cert implements Parcelable {
	
	private static final String TAG = "Pkcs12Cert";

	private final String mPassword;
	
	private final long mObjectId;
	
	private boolean mClosed = false;

	/**
	 * DER 形式で符号化された PKCS#12 (PFX) 証明書からインスタンスを構築します。
	 * 
	 * @param pkcs12
	 *            DER 形式で符号化された PKCS#12 (PFX) 証明書
	 * @param password
	 *            PKCS#12 パスワード
	 */
	public Pkcs12Cert(byte[] pkcs12, String password) {
		// A zero handle means the native side could not build the object, so the constructor
		// throws and no instance ever keeps a zero handle.
		long id = create(pkcs12, password);
		if (id == 0) throw new RuntimeException("createFromPEM() failed.");
		mObjectId = id;
		mPassword = password;
	}
	
	/**
	 * この {@code Pkcs12Cert} のネイティブリソースを解放します。
	 * {@link #duplicate()} で複製された他の {@code Pkcs12Cert} には影響しません。
	 */
	public void close() {
		// mClosed keeps destroy from running a second time when close() is called again or later
		// by finalize().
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
	 * この {@code Pkcs12Cert} のデータの複製を生成します。
	 * 
	 * @return 新しく生成された {@code Pkcs12Cert}
	 */
	public Pkcs12Cert duplicate() {
		// The copy gets its own native handle built from the exported bytes and the same password,
		// so closing one instance leaves the other usable.
		byte[] pkcs12 = getPkcs12(mObjectId);
		return new Pkcs12Cert(pkcs12, mPassword);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The parcel holds an int length, then the bytes, then the password; createFromParcel
		// reads them back in exactly this order.
		byte[] pkcs12 = getPkcs12(mObjectId);
		out.writeInt(pkcs12.length);
		out.writeByteArray(pkcs12);
		out.writeString(mPassword);
	}
	
	private static native long create(byte[] pkcs12, String password);
	
	private static native void destroy(long objectId);
	
	private static native byte[] getPkcs12(long objectId);

	public static final Parcelable.Creator<Pkcs12Cert> CREATOR = new Parcelable.Creator<Pkcs12Cert>() {

		@Override
		public Pkcs12Cert[] newArray(int size) {
			return new Pkcs12Cert[size];
		}

		@Override
		public Pkcs12Cert createFromParcel(Parcel in) {
			// The length is read first so the array has the exact size readByteArray expects to
			// fill.
			byte[] pkcs12 = new byte[in.readInt()];
			in.readByteArray(pkcs12);
			return new Pkcs12Cert(pkcs12, in.readString());
		}
	};

}
