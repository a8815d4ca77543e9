package jp.co.telvezo.ore1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a paint session: its state and the listeners registered for its events.
 * Every call waits for the answer.
 */
public interface IHostPaint
extends IInterface {

	public abstract int getState() throws RemoteException;
	public abstract boolean registerCallback(IHostPaintCallback callback) throws RemoteException;
	public abstract boolean unregisterCallback(IHostPaintCallback callback) throws RemoteException;

	public static abstract class Stub extends Binder implements IHostPaint {

		private static final String DESCRIPTOR = "jp.co.telvezo.ore1.host.service.IHostPaint";
		/**
		 * Codes shared with the peer. Changing a number on one side only sends calls to the wrong
		 * method.
		 */
		static final int TRANSACTION_getState = 1;
		static final int TRANSACTION_registerCallback = 2;
		static final int TRANSACTION_unregisterCallback = 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null gives null, a local binder is returned as itself, and any other binder is wrapped
		 * in a new Proxy on every call.
		 */
		public static IHostPaint asInterface(IBinder pBinder) {
			if (pBinder == null) {
				return null;
			}
			IInterface iInterface = pBinder.queryLocalInterface(DESCRIPTOR);
			if (iInterface instanceof IHostPaint) {
				return (IHostPaint)iInterface;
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
			case TRANSACTION_getState: {
				pData.enforceInterface(DESCRIPTOR);
				int _result = getState();
				pReply.writeNoException();
				pReply.writeInt(_result);
				return true;
			}
			case TRANSACTION_registerCallback: {
				pData.enforceInterface(DESCRIPTOR);
				// A null callback sent by the caller arrives as null here. Across processes each
				// call builds a fresh Proxy, so an implementation pairing an unregister with an
				// earlier register must compare asBinder() rather than the callback objects.
				IHostPaintCallback _arg0 = IHostPaintCallback.Stub.asInterface(pData.readStrongBinder());
				boolean _result = registerCallback(_arg0);
				pReply.writeNoException();
				// The boolean crosses as an int, and the Proxy reads any non-zero value as true.
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				pData.enforceInterface(DESCRIPTOR);
				IHostPaintCallback _arg0 = IHostPaintCallback.Stub.asInterface(pData.readStrongBinder());
				boolean _result = unregisterCallback(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			}
			// Codes not listed here fall through to Binder's default handling.
			return super.onTransact(pCode, pData, pReply, pFlags);
		}

		private static class Proxy implements IHostPaint {

			private IBinder mRemote;

			Proxy(IBinder pRemote) {
				mRemote = pRemote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public int getState() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getState, data, reply, 0);
					// readException rethrows an exception the remote side reported, so the result
					// is read only from a clean reply.
					reply.readException();
					return reply.readInt();
				} finally {
					// Both parcels return to the pool even when transact or readException throws.
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean registerCallback(IHostPaintCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean unregisterCallback(IHostPaintCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}
		}
	}
}
