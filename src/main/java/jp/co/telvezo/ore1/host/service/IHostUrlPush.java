package jp.co.telvezo.ore1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a URL push channel: the listeners registered for its events. Every call waits
 * for the answer.
 */
public interface IHostUrlPush
extends IInterface {

	public abstract boolean registerCallback(IHostUrlPushCallback callback) throws RemoteException;
	public abstract boolean unregisterCallback(IHostUrlPushCallback callback) throws RemoteException;

	public static abstract class Stub extends Binder implements IHostUrlPush {

		/**
		 * This string is also the answer to INTERFACE_TRANSACTION. A mismatch with the peer's copy
		 * makes enforceInterface refuse every call.
		 */
		private static final String DESCRIPTOR = "jp.co.telvezo.ore1.host.service.IHostUrlPush";
		static final int TRANSACTION_registerCallback = 1;
		static final int TRANSACTION_unregisterCallback = 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Same-process callers get the stub directly, and only remote binders are wrapped. Null
		 * stays null.
		 */
		public static IHostUrlPush asInterface(IBinder pBinder) {
			if (pBinder == null) {
				return null;
			}
			IInterface iInterface = pBinder.queryLocalInterface(DESCRIPTOR);
			if (iInterface instanceof IHostUrlPush) {
				return (IHostUrlPush)iInterface;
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
			case TRANSACTION_registerCallback: {
				pData.enforceInterface(DESCRIPTOR);
				// The callback binder is turned back into an interface here. A null binder becomes
				// a null callback.
				IHostUrlPushCallback _arg0 = IHostUrlPushCallback.Stub.asInterface(pData.readStrongBinder());
				boolean _result = registerCallback(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				pData.enforceInterface(DESCRIPTOR);
				IHostUrlPushCallback _arg0 = IHostUrlPushCallback.Stub.asInterface(pData.readStrongBinder());
				boolean _result = unregisterCallback(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			}
			// Any code not handled above goes to Binder's default handling.
			return super.onTransact(pCode, pData, pReply, pFlags);
		}

		private static class Proxy implements IHostUrlPush {

			private IBinder mRemote;

			Proxy(IBinder pRemote) {
				mRemote = pRemote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public boolean registerCallback(IHostUrlPushCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					// Flag 0 makes the call synchronous: it blocks until the service has answered.
					mRemote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
					// This rethrows an exception the service wrote into the reply, before the
					// result is read.
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean unregisterCallback(IHostUrlPushCallback callback) throws RemoteException {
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
