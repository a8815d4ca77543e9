/*
 * Holds the receipt number and body of a reserve response and can be sent through a Parcel. Both
 * strings are written and read back in the same order, and either may be null.
 */
package jp.co.telvezo.orsdp1.host;

import android.os.Parcel;
import android.os.Parcelable;

public class Orsdp1HostReserveResult implements Parcelable {

	public final String receiptNumber;
	public final String body;

	public Orsdp1HostReserveResult(String receiptNumber, String body) {
		this.receiptNumber = receiptNumber;
		this.body = body;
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
		// Order must match createFromParcel: receipt number first, then body.
		out.writeString(receiptNumber);
		out.writeString(body);
	}

	/**
	 * Unlike the other result classes this creator field is public, and CREATOR points to the same
	 * object.
	 */
	public static final Parcelable.Creator<Orsdp1HostReserveResult> CREATOR_ = new Creator<Orsdp1HostReserveResult>() {

		@Override
		public Orsdp1HostReserveResult[] newArray(int size) {
			return new Orsdp1HostReserveResult[size];
		}

		@Override
		public Orsdp1HostReserveResult createFromParcel(Parcel in) {
			String receiptNumber = in.readString();
			String body = in.readString();

			return new Orsdp1HostReserveResult(receiptNumber, body);
		}
	};

	public static final Parcelable.Creator<Orsdp1HostReserveResult> CREATOR = CREATOR_;
}
