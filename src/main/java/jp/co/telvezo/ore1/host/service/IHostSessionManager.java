package jp.co.telvezo.ore1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import jp.co.telvezo.orsip1.SessionDesc;

/**
 * Binder interface of the host session service: one session per caller-chosen token;
 * shutdown asks every session to end.
 */
public interface IHostSessionManager
extends IInterface {

	public abstract IHostSession get(int token) throws RemoteException;
	public abstract IHostSession start(int token, SessionDesc desc, boolean enableTouch) throws RemoteException;
	public abstract void shutdown() throws RemoteException;
	public abstract void close() throws RemoteException;

	public static abstract class Stub extends Binder implements IHostSessionManager {

		/**
		 * Must equal the name the peer uses. enforceInterface rejects a parcel carrying another
		 * interface token.
		 */
		private static final String DESCRIPTOR = "jp.co.telvezo.ore1.host.service.IHostSessionManager";
		/**
		 * Wire contract with the peer. Changing a number breaks a peer built with the old one.
		 */
		static final int TRANSACTION_get = 1;
		static final int TRANSACTION_start = 2;
		static final int TRANSACTION_shutdown = 3;
		static final int TRANSACTION_close = 4;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A same-process binder returns the local object; otherwise a
		 * Proxy wraps it.
		 */
		public static IHostSessionManager asInterface(IBinder pBinder) {
			if (pBinder == null) {
				return null;
			}
			IInterface iInterface = pBinder.queryLocalInterface(DESCRIPTOR);
			if (iInterface instanceof IHostSessionManager) {
				return (IHostSessionManager)iInterface;
			}
			return new Stub.Proxy(pBinder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int pCode, Parcel pData, Parcel pReply, int pFlags) throws RemoteException {
			switch (pCode) {
			case INTERFACE_TRANSACTION: {
				pReply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_get: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				IHostSession _result = get(_arg0);
				// writeNoException must come before the result. The Proxy's readException reads
				// this slot first and rethrows a remote exception instead of reading a result.
				pReply.writeNoException();
				// A null session is sent as a null binder, and asInterface turns it back into null
				// for the caller.
				pReply.writeStrongBinder(_result != null ? _result.asBinder() : null);
				return true;
			}
			case TRANSACTION_start: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				// A leading int says whether a SessionDesc follows: 0 means null, any other value
				// means the parcelled object comes next.
				SessionDesc _arg1 = (pData.readInt() != 0 ? SessionDesc.CREATOR.createFromParcel(pData) : null);
				// The boolean travels as an int; any nonzero value is true.
				boolean _arg2 = (pData.readInt() != 0);
				IHostSession _result = start(_arg0, _arg1, _arg2);
				pReply.writeNoException();
				pReply.writeStrongBinder(_result != null ? _result.asBinder() : null);
				return true;
			}
			case TRANSACTION_shutdown: {
				pData.enforceInterface(DESCRIPTOR);
				shutdown();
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
			return super.onTransact(pCode, pData, pReply, pFlags);
		}

		private static class Proxy implements IHostSessionManager {

			private IBinder mRemote;

			Proxy(IBinder pRemote) {
				mRemote = pRemote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public IHostSession get(int token) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(token);
					// Flag 0 makes this call wait for the reply, unlike the one-way callbacks.
					mRemote.transact(Stub.TRANSACTION_get, data, reply, 0);
					reply.readException();
					return IHostSession.Stub.asInterface(reply.readStrongBinder());
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public IHostSession start(int token, SessionDesc desc, boolean enableTouch) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(token);
					// Must mirror the read in onTransact: 1 followed by the desc, or 0 alone for
					// null.
					if (desc != null) {
						data.writeInt(1);
						desc.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					data.writeInt(enableTouch ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_start, data, reply, 0);
					reply.readException();
					return IHostSession.Stub.asInterface(reply.readStrongBinder());
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public void shutdown() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_shutdown, data, reply, 0);
					reply.readException();
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public void close() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_close, data, reply, 0);
					reply.readException();
				} finally {
					data.recycle();
					reply.recycle();
				}
			}
		}
	}
}
