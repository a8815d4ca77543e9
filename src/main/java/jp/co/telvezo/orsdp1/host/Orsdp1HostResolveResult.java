/*
 * Carries a resolve response: a URL list, a session id and two certificate arrays, for relay and
 * direct links. Both arrays go through a Parcel using the same length-prefixed format. writeCerts
 * writes the count and then each certificate as a Parcelable, and readCerts reads them back in the
 * same order. A null array and an empty array are both written as a count of 0, and both come back
 * as null.
 */
package jp.co.telvezo.orsdp1.host;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.telvezo.base.X509Cert;

public class Orsdp1HostResolveResult implements Parcelable {

	public final String urlList;

	public final String sessionId;

	public final X509Cert[] relayCerts;

	public final X509Cert[] directCerts;

	public Orsdp1HostResolveResult(String urlList, String sessionId,
			X509Cert[] relayCerts, X509Cert[] directCerts) {
		this.urlList = urlList;
		this.sessionId = sessionId;
		this.relayCerts = relayCerts;
		this.directCerts = directCerts;
	}

	//
	// Parcelable
	//
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		// Order must match createFromParcel: the two strings, then relay certificates, then direct
		// certificates.
		out.writeString(urlList);
		out.writeString(sessionId);
		writeCerts(out, relayCerts);
		writeCerts(out, directCerts);
	}

	private static final Parcelable.Creator<Orsdp1HostResolveResult> CREATOR_ = new Creator<Orsdp1HostResolveResult>() {

		@Override
		public Orsdp1HostResolveResult createFromParcel(Parcel in) {

			String urlList = in.readString();
			String sessionId = in.readString();
			X509Cert[] relayCerts = readCerts(in);
			X509Cert[] directCerts = readCerts(in);

			return new Orsdp1HostResolveResult(urlList, sessionId, relayCerts,
					directCerts);
		}

		@Override
		public Orsdp1HostResolveResult[] newArray(int size) {
			return new Orsdp1HostResolveResult[size];
		}
	};

	public static final Parcelable.Creator<Orsdp1HostResolveResult> CREATOR = CREATOR_;

	/**
	 * For a count of 2, reads two certificates into a new array; for a count of 0 or below,
	 * returns null instead of an empty array.
	 */
	private static X509Cert[] readCerts(Parcel in) {
		X509Cert[] result = null;

		int length = in.readInt();
		if (length > 0) {

			result = new X509Cert[length];
			for (int i = 0; i < length; i++) {
				// Uses X509Cert's own class loader so the certificate class can be found when the
				// parcel is read.
				result[i] = in.readParcelable(X509Cert.class.getClassLoader());
			}
		}

		return result;
	}

	private static void writeCerts(Parcel out, X509Cert[] certs) {

		// Example: relayCerts with 2 entries writes 2 and then two parcelables; null directCerts
		// writes only 0.
		int length = (certs == null ? 0 : certs.length);
		out.writeInt(length);
		if (length > 0) {
			for (X509Cert cert : certs) {
				out.writeParcelable(cert, 0);
			}
		}
	}
}
