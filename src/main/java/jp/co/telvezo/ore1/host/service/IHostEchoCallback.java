package jp.co.telvezo.ore1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback interface for echo events; every method is sent one-way and carries the session
 * token.
 */
public interface IHostEchoCallback
extends IInterface {

	public abstract void onEcho(int token) throws RemoteException;
	public abstract void onDone(int token, int reason) throws RemoteException;

	public static abstract class Stub extends Binder implements IHostEchoCallback {

		private static final String DESCRIPTOR = "jp.co.telvezo.ore1.host.service.IHostEchoCallback";
		/**
		 * Codes must match the peer's table. Both calls are one-way.
		 */
		static final int TRANSACTION_onEcho = 1;
		static final int TRANSACTION_onDone = 2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IHostEchoCallback asInterface(IBinder pBinder) {
			if (pBinder == null) {
				return null;
			}
			IInterface iInterface = pBinder.queryLocalInterface(DESCRIPTOR);
			if (iInterface instanceof IHostEchoCallback) {
				return (IHostEchoCallback)iInterface;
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
			case TRANSACTION_onEcho: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				onEcho(_arg0);
				// Nothing is written back, because the proxy sends these one-way and reads no
				// reply.
				return true;
			}
			case TRANSACTION_onDone: {
				pData.enforceInterface(DESCRIPTOR);
				// Arguments are read in the order the proxy wrote them: token, then reason.
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				onDone(_arg0, _arg1);
				return true;
			}
			}
			// Other codes go to Binder, which handles system transactions and returns false for
			// the rest.
			return super.onTransact(pCode, pData, pReply, pFlags);
		}

		private static class Proxy implements IHostEchoCallback {

			private IBinder mRemote;

			Proxy(IBinder pRemote) {
				mRemote = pRemote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onEcho(int token) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(token);
					// FLAG_ONEWAY returns without waiting for the listener and with no reply, so
					// an exception in the listener never reaches the caller.
					mRemote.transact(Stub.TRANSACTION_onEcho, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onDone(int token, int reason) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(token);
					data.writeInt(reason);
					mRemote.transact(Stub.TRANSACTION_onDone, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
		}
	}
}
