package jp.co.telvezo.ore1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback interface for remote shell events; every method is sent one-way and carries the
 * session token.
 */
public interface IHostShellCallback
extends IInterface {

	public abstract void onCreate(int token) throws RemoteException;
	public abstract void onDestroy(int token) throws RemoteException;
	public abstract void onStateChanged(int token, int prevState, int currState) throws RemoteException;
	public abstract void onExecute(int token, String commandLine) throws RemoteException;
	public abstract void onProcessOpen(int token, String commandLine) throws RemoteException;
	public abstract void onProcessClose(int token) throws RemoteException;

	public static abstract class Stub extends Binder implements IHostShellCallback {

		/**
		 * Must equal the name the peer uses. enforceInterface rejects a parcel with any other
		 * interface token.
		 */
		private static final String DESCRIPTOR = "jp.co.telvezo.ore1.host.service.IHostShellCallback";
		/**
		 * These codes are the wire contract with the peer process. Renumbering one makes a peer
		 * built with the old numbers call the wrong method.
		 */
		static final int TRANSACTION_onCreate = 1;
		static final int TRANSACTION_onDestroy = 2;
		static final int TRANSACTION_onStateChanged = 3;
		static final int TRANSACTION_onExecute = 4;
		static final int TRANSACTION_onProcessOpen = 5;
		static final int TRANSACTION_onProcessClose = 6;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A same-process binder yields the local object, so calls skip
		 * parceling. Any other binder is wrapped in a Proxy.
		 */
		public static IHostShellCallback asInterface(IBinder pBinder) {
			if (pBinder == null) {
				return null;
			}
			IInterface iInterface = pBinder.queryLocalInterface(DESCRIPTOR);
			if (iInterface instanceof IHostShellCallback) {
				return (IHostShellCallback)iInterface;
			}
			return new Stub.Proxy(pBinder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Every method is one-way, so no case writes a reply. An exception from a handler never
		 * reaches the sender.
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
			case TRANSACTION_onExecute: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				// readString returns null when the sender wrote a null commandLine, so handlers
				// must accept null.
				String _arg1 = pData.readString();
				onExecute(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_onProcessOpen: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				String _arg1 = pData.readString();
				onProcessOpen(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_onProcessClose: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				onProcessClose(_arg0);
				return true;
			}
			}
			// Unmatched codes go to Binder's default handling.
			return super.onTransact(pCode, pData, pReply, pFlags);
		}

		private static class Proxy implements IHostShellCallback {

			private IBinder mRemote;

			Proxy(IBinder pRemote) {
				mRemote = pRemote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * FLAG_ONEWAY returns without waiting for the receiver, so no reply parcel is used.
			 * The finally block recycles the parcel even when transact throws.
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

			/**
			 * Write order must match onTransact: token, then commandLine. A null commandLine is
			 * written and read back as null.
			 */
			@Override
			public void onExecute(int token, String commandLine) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(token);
					data.writeString(commandLine);
					mRemote.transact(Stub.TRANSACTION_onExecute, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			/**
			 * Same layout as onExecute. Only the transaction code tells the two apart on the
			 * receiving side.
			 */
			@Override
			public void onProcessOpen(int token, String commandLine) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(token);
					data.writeString(commandLine);
					mRemote.transact(Stub.TRANSACTION_onProcessOpen, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onProcessClose(int token) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(token);
					mRemote.transact(Stub.TRANSACTION_onProcessClose, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}
		}
	}
}
