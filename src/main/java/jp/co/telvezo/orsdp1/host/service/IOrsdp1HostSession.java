package jp.co.telvezo.orsdp1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of one reservation session; every method reports whether it was taken.
 */
public interface IOrsdp1HostSession
extends IInterface {

	public abstract boolean registerCallback(IOrsdp1HostSessionCallback pCallback, boolean pNeedsPendingCallback) throws RemoteException;
	public abstract boolean unregisterCallback(IOrsdp1HostSessionCallback pCallback) throws RemoteException;
	public abstract boolean start() throws RemoteException;
	public abstract boolean close() throws RemoteException;
	public abstract boolean cancel() throws RemoteException;
	public abstract boolean setReserveParam(int pIntervalMillis, int pRetryCount) throws RemoteException;
	public abstract boolean setResolveParam(int pIntervalMillis, int pRetryCount) throws RemoteException;
	public abstract boolean setAcceptParam(int pIntervalMillis, int pRetryCount) throws RemoteException;
	public abstract boolean retry() throws RemoteException;
	public abstract boolean setAutoAcceptEnabled(boolean pFlag) throws RemoteException;
	public abstract boolean accept() throws RemoteException;

	public static abstract class Stub extends Binder implements IOrsdp1HostSession {

		private static final String DESCRIPTOR = "jp.co.telvezo.orsdp1.host.service.IOrsdp1HostSession";
		/**
		 * These codes are the wire protocol shared by the Stub and Proxy; changing one side alone
		 * sends calls to the wrong method.
		 */
		static final int TRANSACTION_registerCallback = 1;
		static final int TRANSACTION_unregisterCallback = 2;
		static final int TRANSACTION_start = 3;
		static final int TRANSACTION_close = 4;
		static final int TRANSACTION_cancel = 5;
		static final int TRANSACTION_setReserveParam = 6;
		static final int TRANSACTION_setResolveParam = 7;
		static final int TRANSACTION_setAcceptParam = 8;
		static final int TRANSACTION_retry = 9;
		static final int TRANSACTION_setAutoAcceptEnabled = 10;
		static final int TRANSACTION_accept = 11;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IOrsdp1HostSession asInterface(IBinder pBinder) {
			if (pBinder == null) {
				return null;
			}

			IInterface iInterface = pBinder.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null) {
				if (iInterface instanceof IOrsdp1HostSession) {
					return (IOrsdp1HostSession)iInterface;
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

			case INTERFACE_TRANSACTION: {
				pReply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_registerCallback: {
				pData.enforceInterface(DESCRIPTOR);
				// The callback arrives as a binder; a null binder gives a null callback, and a
				// local one comes back as the same object.
				IOrsdp1HostSessionCallback _arg0 = IOrsdp1HostSessionCallback.Stub.asInterface(pData.readStrongBinder());
				// Booleans travel as ints: the Proxy writes 1 or 0, and any nonzero value here
				// reads as true.
				boolean _arg1 = (pData.readInt() != 0);
				boolean _result = registerCallback(_arg0, _arg1);
				pReply.writeNoException();
				// Every method returns its boolean as 1 or 0 after writeNoException, and the Proxy
				// reads it in that order.
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}

			case TRANSACTION_unregisterCallback: {
				pData.enforceInterface(DESCRIPTOR);
				IOrsdp1HostSessionCallback _arg0 = IOrsdp1HostSessionCallback.Stub.asInterface(pData.readStrongBinder());
				boolean _result = unregisterCallback(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}

			case TRANSACTION_start: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _result = start();
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}

			case TRANSACTION_close: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _result = close();
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}

			case TRANSACTION_cancel: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _result = cancel();
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}

			case TRANSACTION_setReserveParam: {
				pData.enforceInterface(DESCRIPTOR);
				// Interval comes first and retry count second, matching the Proxy's write order;
				// the same holds for the resolve and accept parameters.
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				boolean _result = setReserveParam(_arg0, _arg1);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}

			case TRANSACTION_setResolveParam: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				boolean _result = setResolveParam(_arg0, _arg1);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}

			case TRANSACTION_setAcceptParam: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				boolean _result = setAcceptParam(_arg0, _arg1);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}

			case TRANSACTION_retry: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _result = retry();
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}

			case TRANSACTION_setAutoAcceptEnabled: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _arg0 = (pData.readInt() != 0);
				boolean _result = setAutoAcceptEnabled(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}

			case TRANSACTION_accept: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _result = accept();
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}

			}

			// Codes not handled here fall through to the Binder default, which returns false for
			// them.
			return super.onTransact(pCode, pData, pReply, pFlags);
		}

		private static class Proxy implements IOrsdp1HostSession {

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
			public boolean registerCallback(IOrsdp1HostSessionCallback pCallback, boolean pNeedsPendingCallback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder rather than failing here.
					data.writeStrongBinder(pCallback != null ? pCallback.asBinder() : null);
					data.writeInt(pNeedsPendingCallback ? 1 : 0);
					this.mRemote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
					// Rethrows an exception written by the session side; the boolean is read only
					// after a success.
					reply.readException();
					// Any nonzero int counts as true.
					return (reply.readInt() != 0);
				} finally {
					// Recycled in finally, so both parcels go back to the pool even when the call
					// throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean unregisterCallback(IOrsdp1HostSessionCallback pCallback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(pCallback != null ? pCallback.asBinder() : null);
					this.mRemote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0);
					reply.readException();
					return (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean start() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(Stub.TRANSACTION_start, data, reply, 0);
					reply.readException();
					return (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean close() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(Stub.TRANSACTION_close, data, reply, 0);
					reply.readException();
					return (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean cancel() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(Stub.TRANSACTION_cancel, data, reply, 0);
					reply.readException();
					return (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean setReserveParam(int pIntervalMillis, int pRetryCount) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The write order must match onTransact's read order, interval and then retry
					// count; swapping them silently exchanges the two values.
					data.writeInt(pIntervalMillis);
					data.writeInt(pRetryCount);
					this.mRemote.transact(Stub.TRANSACTION_setReserveParam, data, reply, 0);
					reply.readException();
					return (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean setResolveParam(int pIntervalMillis, int pRetryCount) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pIntervalMillis);
					data.writeInt(pRetryCount);
					this.mRemote.transact(Stub.TRANSACTION_setResolveParam, data, reply, 0);
					reply.readException();
					return (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean setAcceptParam(int pIntervalMillis, int pRetryCount) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pIntervalMillis);
					data.writeInt(pRetryCount);
					this.mRemote.transact(Stub.TRANSACTION_setAcceptParam, data, reply, 0);
					reply.readException();
					return (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean retry() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(Stub.TRANSACTION_retry, data, reply, 0);
					reply.readException();
					return (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean setAutoAcceptEnabled(boolean pFlag) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Sent as 1 or 0; the Stub treats any nonzero value as true.
					data.writeInt(pFlag ? 1 : 0);
					this.mRemote.transact(Stub.TRANSACTION_setAutoAcceptEnabled, data, reply, 0);
					reply.readException();
					return (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean accept() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(Stub.TRANSACTION_accept, data, reply, 0);
					reply.readException();
					return (reply.readInt() != 0);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		}
	}
}
