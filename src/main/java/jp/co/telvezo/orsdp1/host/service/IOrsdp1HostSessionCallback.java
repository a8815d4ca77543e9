package jp.co.telvezo.orsdp1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import jp.co.telvezo.orsdp1.host.Orsdp1HostReserveResult;
import jp.co.telvezo.orsdp1.host.Orsdp1HostResolveResult;

/**
 * Binder callback interface of a reservation session; every method is one-way.
 */
public interface IOrsdp1HostSessionCallback
extends IInterface {

	public abstract void onStateChanged(int pPrev, int pCurr) throws RemoteException;
	public abstract void onReserve(Orsdp1HostReserveResult pResult) throws RemoteException;
	public abstract void onNeedAccept(String pPeerName) throws RemoteException;
	public abstract void onResolve(Orsdp1HostResolveResult pResult) throws RemoteException;
	public abstract void onRevoke(int pErrorCode, int pHttpStatusCode, int pServerErrorCode) throws RemoteException;
	public abstract void onCancel(int pErrorCode, int pHttpStatusCode, int pServerErrorCode) throws RemoteException;
	public abstract void onReserveFailed(int pErrorCode, int pHttpStatusCode, int pServerErrorCode) throws RemoteException;
	public abstract void onResolveFailed(int pErrorCode, int pHttpStatusCode, int pServerErrorCode) throws RemoteException;
	public abstract void onAcceptFailed(int pErrorCode, int pHttpStatusCode, int pServerErrorCode) throws RemoteException;
	public abstract void onClosed() throws RemoteException;

	public static abstract class Stub extends Binder implements IOrsdp1HostSessionCallback {

		private static final String DESCRIPTOR = "jp.co.telvezo.orsdp1.host.service.IOrsdp1HostSessionCallback";
		/**
		 * These codes are the wire protocol shared by the Stub and Proxy; both sides must change
		 * together.
		 */
		static final int TRANSACTION_onStateChanged = 1;
		static final int TRANSACTION_onReserve = 2;
		static final int TRANSACTION_onNeedAccept = 3;
		static final int TRANSACTION_onResolve = 4;
		static final int TRANSACTION_onRevoke = 5;
		static final int TRANSACTION_onCancel = 6;
		static final int TRANSACTION_onReserveFailed = 7;
		static final int TRANSACTION_onResolveFailed = 8;
		static final int TRANSACTION_onAcceptFailed = 9;
		static final int TRANSACTION_onClosed = 10;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IOrsdp1HostSessionCallback asInterface(IBinder pBinder) {
			if (pBinder == null) {
				return null;
			}

			IInterface iInterface = pBinder.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null) {
				if (iInterface instanceof IOrsdp1HostSessionCallback) {
					return (IOrsdp1HostSessionCallback)iInterface;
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

			// No reply is written in any case here, since every call arrives one-way with no reply
			// parcel.
			case TRANSACTION_onStateChanged: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				onStateChanged(_arg0, _arg1);
				return true;
			}

			case TRANSACTION_onReserve: {
				pData.enforceInterface(DESCRIPTOR);
				// A leading int of 0 means a null result and 1 means a result follows, as the
				// Proxy writes it.
				Orsdp1HostReserveResult _arg0 = (pData.readInt() != 0 ? Orsdp1HostReserveResult.CREATOR.createFromParcel(pData) : null);
				onReserve(_arg0);
				return true;
			}

			case TRANSACTION_onNeedAccept: {
				pData.enforceInterface(DESCRIPTOR);
				// A null peer name written by the Proxy is read back as null.
				String _arg0 = pData.readString();
				onNeedAccept(_arg0);
				return true;
			}

			case TRANSACTION_onResolve: {
				pData.enforceInterface(DESCRIPTOR);
				Orsdp1HostResolveResult _arg0 = (pData.readInt() != 0 ? Orsdp1HostResolveResult.CREATOR.createFromParcel(pData) : null);
				onResolve(_arg0);
				return true;
			}

			case TRANSACTION_onRevoke: {
				pData.enforceInterface(DESCRIPTOR);
				// The three ints arrive in a fixed order: error code, HTTP status code, then
				// server error code; the same holds for every failure callback below.
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				int _arg2 = pData.readInt();
				onRevoke(_arg0, _arg1, _arg2);
				return true;
			}

			case TRANSACTION_onCancel: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				int _arg2 = pData.readInt();
				onCancel(_arg0, _arg1, _arg2);
				return true;
			}

			case TRANSACTION_onReserveFailed: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				int _arg2 = pData.readInt();
				onReserveFailed(_arg0, _arg1, _arg2);
				return true;
			}

			case TRANSACTION_onResolveFailed: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				int _arg2 = pData.readInt();
				onResolveFailed(_arg0, _arg1, _arg2);
				return true;
			}

			case TRANSACTION_onAcceptFailed: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				int _arg2 = pData.readInt();
				onAcceptFailed(_arg0, _arg1, _arg2);
				return true;
			}

			case TRANSACTION_onClosed: {
				pData.enforceInterface(DESCRIPTOR);
				onClosed();
				return true;
			}

			}

			// Codes not handled here fall through to the Binder default, which returns false for
			// them.
			return super.onTransact(pCode, pData, pReply, pFlags);
		}

		private static class Proxy implements IOrsdp1HostSessionCallback {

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
			public void onStateChanged(int pPrev, int pCurr) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pPrev);
					data.writeInt(pCurr);
					// One-way with no reply parcel: transact returns without waiting for the
					// callback to run, and exceptions thrown in the callback do not reach the
					// caller. One-way calls to the same binder are delivered in the order they
					// were sent.
					this.mRemote.transact(Stub.TRANSACTION_onStateChanged, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onReserve(Orsdp1HostReserveResult pResult) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The presence flag must come before the result, in the same order onTransact
					// reads them.
					if (pResult != null) {
						data.writeInt(1);
						pResult.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					this.mRemote.transact(Stub.TRANSACTION_onReserve, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onNeedAccept(String pPeerName) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(pPeerName);
					this.mRemote.transact(Stub.TRANSACTION_onNeedAccept, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onResolve(Orsdp1HostResolveResult pResult) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (pResult != null) {
						data.writeInt(1);
						pResult.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					this.mRemote.transact(Stub.TRANSACTION_onResolve, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onRevoke(int pErrorCode, int pHttpStatusCode, int pServerErrorCode) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Written in the order the Stub reads them; reordering exchanges the codes
					// with no error.
					data.writeInt(pErrorCode);
					data.writeInt(pHttpStatusCode);
					data.writeInt(pServerErrorCode);
					this.mRemote.transact(Stub.TRANSACTION_onRevoke, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onCancel(int pErrorCode, int pHttpStatusCode, int pServerErrorCode) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pErrorCode);
					data.writeInt(pHttpStatusCode);
					data.writeInt(pServerErrorCode);
					this.mRemote.transact(Stub.TRANSACTION_onCancel, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onReserveFailed(int pErrorCode, int pHttpStatusCode, int pServerErrorCode) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pErrorCode);
					data.writeInt(pHttpStatusCode);
					data.writeInt(pServerErrorCode);
					this.mRemote.transact(Stub.TRANSACTION_onReserveFailed, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onResolveFailed(int pErrorCode, int pHttpStatusCode, int pServerErrorCode) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pErrorCode);
					data.writeInt(pHttpStatusCode);
					data.writeInt(pServerErrorCode);
					this.mRemote.transact(Stub.TRANSACTION_onResolveFailed, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onAcceptFailed(int pErrorCode, int pHttpStatusCode, int pServerErrorCode) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pErrorCode);
					data.writeInt(pHttpStatusCode);
					data.writeInt(pServerErrorCode);
					this.mRemote.transact(Stub.TRANSACTION_onAcceptFailed, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public void onClosed() throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					this.mRemote.transact(Stub.TRANSACTION_onClosed, data, null, FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

		}
	}
}
