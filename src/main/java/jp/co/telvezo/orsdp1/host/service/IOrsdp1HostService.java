package jp.co.telvezo.orsdp1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import jp.co.telvezo.orsdp1.host.Orsdp1HostConfig;

/**
 * Binder interface of the reservation service: one session per caller-chosen token; cancel and close
 * reach every session.
 */
public interface IOrsdp1HostService
extends IInterface {

	public abstract IOrsdp1HostSession get(int pToken) throws RemoteException;
	public abstract IOrsdp1HostSession open(int pToken, Orsdp1HostConfig pConfig) throws RemoteException;
	public abstract void cancel() throws RemoteException;
	public abstract void close() throws RemoteException;

	public static abstract class Stub extends Binder implements IOrsdp1HostService {

		/**
		 * Both sides write and check this token, so it must match exactly; enforceInterface
		 * rejects a call carrying any other token.
		 */
		private static final String DESCRIPTOR = "jp.co.telvezo.orsdp1.host.service.IOrsdp1HostService";
		/**
		 * These codes are the wire protocol; the Stub and Proxy must agree, so renumbering one
		 * side breaks callers built against the other.
		 */
		static final int TRANSACTION_get = 1;
		static final int TRANSACTION_open = 2;
		static final int TRANSACTION_cancel = 3;
		static final int TRANSACTION_close = 4;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IOrsdp1HostService asInterface(IBinder pBinder) {
			if (pBinder == null) {
				return null;
			}

			// In the same process this returns the Stub itself, so calls skip parceling; across
			// processes a Proxy wraps the binder.
			IInterface iInterface = pBinder.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null) {
				if (iInterface instanceof IOrsdp1HostService) {
					return (IOrsdp1HostService)iInterface;
				}
			}

			return new Stub.Proxy(pBinder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(
			int pCode,
			Parcel pData,
			Parcel pReply,
			int pFlags) throws RemoteException {
			switch (pCode) {

			// Answers the framework's query for the descriptor; no interface token is checked
			// here.
			case INTERFACE_TRANSACTION: {
				pReply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_get: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				IOrsdp1HostSession _result = get(_arg0);
				pReply.writeNoException();
				// A null session goes out as a null binder, and asInterface on the caller's side
				// turns it back into null.
				pReply.writeStrongBinder(_result != null ? _result.asBinder() : null);
				return true;
			}

			case TRANSACTION_open: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				// A leading int of 0 means a null config and 1 means a config follows, as the
				// Proxy writes it.
				Orsdp1HostConfig _arg1 = (pData.readInt() != 0 ? Orsdp1HostConfig.CREATOR.createFromParcel(pData) : null);
				IOrsdp1HostSession _result = open(_arg0, _arg1);
				pReply.writeNoException();
				pReply.writeStrongBinder(_result != null ? _result.asBinder() : null);
				return true;
			}

			case TRANSACTION_cancel: {
				pData.enforceInterface(DESCRIPTOR);
				cancel();
				pReply.writeNoException();
				return true;
			}

			case TRANSACTION_close: {
				pData.enforceInterface(DESCRIPTOR);
				close();
				pReply.writeNoException();
				return true;
			}

			}

			// Codes not handled here fall through to the Binder default, which returns false for
			// them.
			return super.onTransact(pCode, pData, pReply, pFlags);
		}

		private static class Proxy implements IOrsdp1HostService {

			private IBinder mRemote;

			Proxy(IBinder pRemote) {
				this.mRemote = pRemote;
			}

			@Override
			public IBinder asBinder() {
				return this.mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public IOrsdp1HostSession get(int pToken) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pToken);
					this.mRemote.transact(Stub.TRANSACTION_get, data, reply, 0);
					// Rethrows an exception the service wrote in place of writeNoException, so the
					// result is read only after a success.
					reply.readException();
					return IOrsdp1HostSession.Stub.asInterface(reply.readStrongBinder());
				} finally {
					// Recycled in finally, so both parcels go back to the pool even when transact
					// or readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public IOrsdp1HostSession open(int pToken, Orsdp1HostConfig pConfig) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pToken);
					// The presence flag must come before the config, in the same order onTransact
					// reads them.
					if (pConfig != null) {
						data.writeInt(1);
						pConfig.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					this.mRemote.transact(Stub.TRANSACTION_open, data, reply, 0);
					reply.readException();
					return IOrsdp1HostSession.Stub.asInterface(reply.readStrongBinder());
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void cancel() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(Stub.TRANSACTION_cancel, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void close() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(Stub.TRANSACTION_close, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		}
	}
}
