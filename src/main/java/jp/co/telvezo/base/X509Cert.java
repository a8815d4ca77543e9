/*
 * Wraps an X.509 certificate held in native code behind a nonzero handle, which can be built from
 * PEM text or from DER bytes. getDER() and writeToParcel() both export DER from the handle, and
 * CREATOR rebuilds the certificate from those bytes, so a parceled certificate always comes back
 * through the DER constructor, whatever format it was first built from. close() frees the handle
 * at most once, and finalize() calls close() as a fallback.
 */
package jp.co.telvezo.base;

import android.os.Parcel;
import android.os.Parcelable;

public class X509Cert implements Parcelable {
	
	private static final String TAG = "X509Cert";
	
	private final long mObjectId;
	
	private boolean mClosed = false;
	
	/**
	 * PEM 形式で符号化された X.509 証明書からインスタンスを構築します。
	 * 
	 * @param certPem
	 *            PEM 形式で符号化された X.509 証明書
	 */
	public X509Cert(String certPem) {
		long id = createFromPEM(certPem);
		// A zero handle means parsing failed, so the constructor throws instead of keeping a
		// handle that cannot be used.
		if (id == 0) throw new RuntimeException("createFromPEM() failed.");
		mObjectId = id;
	}
	
	/**
	 * DER 形式で符号化された X.509 証明書からインスタンスを構築します。
	 * 
	 * @param certDer
	 *            DER 形式で符号化された X.509 証明書
	 */
	public X509Cert(byte[] certDer) {
		long id = createFromDER(certDer);
		if (id == 0) throw new RuntimeException("createFromPEM() failed.");
		mObjectId = id;
	}
	
	/**
	 * この証明書を DER 形式で符号化して返します。
	 * 
	 * @return DER 形式で符号化された X.509 証明書
	 */
	public byte[] getDER() {
		return getDER(mObjectId);
	}
	
	private X509Cert(long id) {
		mObjectId = id;
	}
	
	/**
	 * この {@code X509Cert} のネイティブリソースを解放します。
	 */
	public void close() {
		// The flag makes close() idempotent, so destroy runs once even if finalize() follows an
		// explicit close.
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		byte[] certDer = getDER(mObjectId);
		// The length goes before the bytes so createFromParcel can allocate an array of exactly
		// the size readByteArray needs.
		dest.writeInt(certDer.length);
		dest.writeByteArray(certDer);
	}

    private static native long createFromPEM(String certPem);
    
    private static native long createFromDER(byte[] certDer);
    
    private static native void destroy(long objectId);
    
    private static native byte[] getDER(long objectId);

	public static final Parcelable.Creator<X509Cert> CREATOR = new Parcelable.Creator<X509Cert>() {

		@Override
		public X509Cert[] newArray(int size) {
			return new X509Cert[size];
		}

		@Override
		public X509Cert createFromParcel(Parcel in) {
			byte[] certDer = new byte[in.readInt()];
			in.readByteArray(certDer);
			// The receiver gets a new native object of its own, which must be closed separately
			// from the sender's instance.
			return new X509Cert(certDer);
		}
	};
}
