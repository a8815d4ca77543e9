/*
 * Builds and carries the values for a reserve request and pairs them with a native object. The
 * Builder gathers the four required values and at most one of company code or receipt number, then
 * create() runs the private constructor. The constructor first asks the native side for a handle
 * and fails if it gets zero. Only the Java fields cross a Parcel, so each unparcelled copy creates
 * its own native object.
 */
package jp.co.telvezo.orsdp1.host;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.telvezo.orsdp1.Orsdp1Validator;

/**
 * Reserve request backed by a native object created in the constructor and destroyed when this
 * object is finalized. Only the Java fields are parcelled, and unparcelling builds a fresh native
 * object.
 */
public class Orsdp1HostReserveParam implements Parcelable {

	/**
	 * Company code and receipt number exclude each other: each setter validates its value, stores
	 * it and clears the other. The last call wins, and if neither is called both stay null.
	 */
	public static class Builder {

		private final String mUserId;
		private final String mOsDescription;
		private final int mDeviceType;
		private final boolean mCanConnectDirectly;
		private String mCompanyCode = null;
		private String mReceiptNumber = null;

		public Builder(String userId, String osDescription, int deviceType,
				boolean canConnectDirectly) {
			mUserId = userId;
			mOsDescription = osDescription;
			mDeviceType = deviceType;
			mCanConnectDirectly = canConnectDirectly;
		}

		public Builder setCompanyCode(String companyCode) {
			// Validation runs before any field changes.
			Orsdp1Validator.validateCompanyCode(companyCode);
			mCompanyCode = companyCode;
			mReceiptNumber = null;
			return this;
		}

		public Builder setReceiptNumber(String receiptNumber) {
			Orsdp1Validator.validateReceiptNumber(receiptNumber);
			mCompanyCode = null;
			mReceiptNumber = receiptNumber;
			return this;
		}

		/**
		 * Each call builds a new instance and so a new native object; the builder can be reused.
		 */
		public Orsdp1HostReserveParam create() {
			return new Orsdp1HostReserveParam(mUserId, mOsDescription,
					mDeviceType, mCanConnectDirectly, mCompanyCode,
					mReceiptNumber);
		}
	}

	/**
	 * Handle returned by the native create; the constructor guarantees it is nonzero.
	 */
	private final long mObjectId;

	private final String mUserId;

	private final String mOsDescription;

	private final int mDeviceType;

	private final boolean mCanConnectDirectly;

	private final String mCompanyCode;

	private final String mReceiptNumber;

	/**
	 * The native object is created before any field is set, so a zero handle throws and no
	 * instance is produced.
	 */
	private Orsdp1HostReserveParam(String userId, String osDescription,
			int deviceType, boolean canConnectDirectly, String companyCode,
			String receiptNumber) {
		long objectId = create(userId, osDescription, deviceType,
				canConnectDirectly, companyCode, receiptNumber);
		if (objectId == 0) {
			throw new RuntimeException("create() failed.");
		}

		mObjectId = objectId;
		mUserId = userId;
		mOsDescription = osDescription;
		mDeviceType = deviceType;
		mCanConnectDirectly = canConnectDirectly;
		mCompanyCode = companyCode;
		mReceiptNumber = receiptNumber;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Releases the native object when the garbage collector finalizes this instance, so
			// the release time depends on collection. super.finalize runs even if destroy throws.
			destroy(mObjectId);
		} finally {
			super.finalize();
		}
	}

	//
	// Parcelable
	//
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the read order in createFromParcel. mObjectId is not written because
	 * a handle is only valid for the object that created it.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {

		out.writeString(mUserId);
		out.writeString(mOsDescription);
		out.writeInt(mDeviceType);
		// The boolean travels as an int: 1 for true, 0 for false.
		out.writeInt(mCanConnectDirectly ? 1 : 0);
		out.writeString(mCompanyCode);
		out.writeString(mReceiptNumber);
	}

	/**
	 * Kept private and exposed through the public CREATOR field, which is the field name
	 * Parcelable lookup uses.
	 */
	private static final Parcelable.Creator<Orsdp1HostReserveParam> CREATOR_ = new Creator<Orsdp1HostReserveParam>() {

		@Override
		public Orsdp1HostReserveParam[] newArray(int size) {
			return new Orsdp1HostReserveParam[size];
		}

		@Override
		public Orsdp1HostReserveParam createFromParcel(Parcel in) {

			String userId = in.readString();
			String osDescription = in.readString();
			int deviceType = in.readInt();
			// Any nonzero value reads as true.
			boolean canConnectDirectly = (in.readInt() != 0);
			String companyCode = in.readString();
			String receiptNumber = in.readString();

			// Goes through the full constructor, so unparcelling creates a new native object and
			// throws if that fails.
			return new Orsdp1HostReserveParam(userId, osDescription,
					deviceType, canConnectDirectly, companyCode, receiptNumber);
		}
	};

	public static final Parcelable.Creator<Orsdp1HostReserveParam> CREATOR = CREATOR_;

	//
	// JNI
	//
	private static native long create(String userId, String osDescription,
			int deviceType, boolean canConnectDirectly, String companyCode,
			String receiptNumber);

	private static native int destroy(long objectId);
}
