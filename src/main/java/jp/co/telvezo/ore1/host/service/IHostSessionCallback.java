package jp.co.telvezo.ore1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback interface for host session events; every method is sent one-way and carries the
 * session token.
 */
public interface IHostSessionCallback
extends IInterface {

	public abstract void onCreate(int token) throws RemoteException;
	public abstract void onDestroy(int token) throws RemoteException;
	public abstract void onStateChanged(int token, int prevState, int currState) throws RemoteException;
	public abstract void onScheme(int token, int scheme) throws RemoteException;
	public abstract void onUpdateChunkThroughput(int token, int sumMillis, int sumBytes, int lastMillis, int lastBytes) throws RemoteException;

	public static abstract class Stub extends Binder implements IHostSessionCallback {

		/**
		 * Must equal the name the peer uses. enforceInterface on the receiving side rejects a
		 * parcel whose interface token differs.
		 */
		private static final String DESCRIPTOR = "jp.co.telvezo.ore1.host.service.IHostSessionCallback";
		/**
		 * These codes are the wire contract with the peer process. Renumbering them makes a peer
		 * built with the old numbers dispatch to the wrong method.
		 */
		static final int TRANSACTION_onCreate = 1;
		static final int TRANSACTION_onDestroy = 2;
		static final int TRANSACTION_onStateChanged = 3;
		static final int TRANSACTION_onScheme = 4;
		static final int TRANSACTION_onUpdateChunkThroughput = 5;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder from the same process yields the local object itself,
		 * so calls skip parceling. Any other binder is wrapped in a Proxy.
		 */
		public static IHostSessionCallback asInterface(IBinder pBinder) {
			if (pBinder == null) {
				return null;
			}
			IInterface iInterface = pBinder.queryLocalInterface(DESCRIPTOR);
			if (iInterface instanceof IHostSessionCallback) {
				return (IHostSessionCallback)iInterface;
			}
			return new Stub.Proxy(pBinder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Every method here is one-way, so no case writes to pReply. An exception thrown by a
		 * handler is not sent back to the caller.
		 */
		@Override
		public boolean onTransact(int pCode, Parcel pData, Parcel pReply, int pFlags) throws RemoteException {
			switch (pCode) {
			case INTERFACE_TRANSACTION: {
				pReply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onCreate: {
				pData.enforceInterface(DESCRIPTOR);
				// Reads must follow the exact order the Proxy writes: token first, then the
				// remaining arguments.
				int _arg0 = pData.readInt();
				onCreate(_arg0);
				return true;
			}
			case TRANSACTION_onDestroy: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				onDestroy(_arg0);
				return true;
			}
			case TRANSACTION_onStateChanged: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				int _arg2 = pData.readInt();
				onStateChanged(_arg0, _arg1, _arg2);
				return true;
			}
			case TRANSACTION_onScheme: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				onScheme(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_onUpdateChunkThroughput: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				int _arg2 = pData.readInt();
				int _arg3 = pData.readInt();
				int _arg4 = pData.readInt();
				onUpdateChunkThroughput(_arg0, _arg1, _arg2, _arg3, _arg4);
				return true;
			}
			}
			// Codes not matched above go to Binder's default handling.
			return super.onTransact(pCode, pData, pReply, pFlags);
		}

		private static class Proxy implements IHostSessionCallback {

			private IBinder mRemote;

			Proxy(IBinder pRemote) {
				mRemote = pRemote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * FLAG_ONEWAY makes transact return without waiting for the receiver, so no reply
			 * parcel is passed. recycle sits in finally so the parcel is released even when
			 * transact throws.
			 */
			@Override
			public void onCreate(int token) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(token);
					mRemote.transact(Stub.TRANSACTION_onCreate, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onDestroy(int token) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(token);
					mRemote.transact(Stub.TRANSACTION_onDestroy, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onStateChanged(int token, int prevState, int currState) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(token);
					data.writeInt(prevState);
					data.writeInt(currState);
					mRemote.transact(Stub.TRANSACTION_onStateChanged, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onScheme(int token, int scheme) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(token);
					data.writeInt(scheme);
					mRemote.transact(Stub.TRANSACTION_onScheme, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			/**
			 * Each figure is a 32-bit int, so a byte sum above 2,147,483,647 cannot be carried.
			 * Wire order is token, sumMillis, sumBytes, lastMillis, lastBytes, and onTransact
			 * reads it back in the same order.
			 */
			@Override
			public void onUpdateChunkThroughput(int token, int sumMillis, int sumBytes, int lastMillis, int lastBytes) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(token);
					data.writeInt(sumMillis);
					data.writeInt(sumBytes);
					data.writeInt(lastMillis);
					data.writeInt(lastBytes);
					mRemote.transact(Stub.TRANSACTION_onUpdateChunkThroughput, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
		}
	}
}
