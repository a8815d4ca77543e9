/*
 * Defines a one-way Binder callback that reports creation, destruction and URL pushes for an int
 * link id. Proxy writes the interface token and arguments into a Parcel and sends it with
 * FLAG_ONEWAY and a null reply, so the sender does not wait for the receiver. Stub.onTransact
 * checks the token, reads the id and, for pushes, the string back in write order, then calls the
 * abstract method chosen by the transaction code.
 */
package jp.co.telvezo.ore1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHostUrlPushCallback
extends IInterface {

	public abstract void onCreate(int pLinkId) throws RemoteException;
	public abstract void onDestroy(int pLinkId) throws RemoteException;
	public abstract void onPush(int pLinkId, String pUrl) throws RemoteException;
	
	public static abstract class Stub extends Binder implements IHostUrlPushCallback {

		/**
		 * Token written first into each Proxy parcel and checked by enforceInterface; both sides
		 * must use the same string.
		 */
		private static final String DESCRIPTOR = "jp.co.telvezo.ore1.host.service.IHostUrlPushCallback";
		/**
		 * Each code pairs a Proxy method with its onTransact case; both sides must agree on the
		 * numbers.
		 */
		static final int TRANSACTION_onCreate = 1;
		static final int TRANSACTION_onDestroy = 2;
		static final int TRANSACTION_onPush = 3;
		
		public Stub() {
			// attachInterface lets queryLocalInterface in asInterface find this object for
			// same-process callers.
			attachInterface(this, DESCRIPTOR);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		/**
		 * Returns null for a null binder, the local Stub when one is registered in this process,
		 * or else a new Proxy.
		 */
		public static IHostUrlPushCallback asInterface(IBinder pBinder) {
			if (pBinder == null) {
				return null;
			}
			
			IInterface iInterface = pBinder.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null) {
				if (iInterface instanceof IHostUrlPushCallback) {
					return (IHostUrlPushCallback)iInterface;
				}
			}
			
			return new Stub.Proxy(pBinder);
		}
		
		@Override
		public boolean onTransact(
			int pCode,
			Parcel pData,
			Parcel pReply,
			int pFlags) throws RemoteException {
			switch (pCode) {
			
			case INTERFACE_TRANSACTION: {
				// Descriptor queries get DESCRIPTOR back without a token check.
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
			
			case TRANSACTION_onPush: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				// A null URL written by writeString is read back as null, so onPush
				// implementations can receive null.
				String _arg1 = pData.readString();
				onPush(_arg0, _arg1);
				
				return true;
			}
			}
			
			
			// Unhandled codes go to Binder's default handling.
			return super.onTransact(pCode, pData, pReply, pFlags);
		}
		
		private static class Proxy implements IHostUrlPushCallback {
		
			private IBinder mRemote;
			
			Proxy(IBinder pRemote) {
				mRemote = pRemote;
			}
		
			@Override
			public IBinder asBinder() {
				return mRemote;
			}
		
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
			@Override
			public void onCreate(int pLinkId) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
				
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pLinkId);
					// FLAG_ONEWAY makes transact return at once, and the receiver's exceptions are
					// not reported back here.
					mRemote.transact(Stub.TRANSACTION_onCreate, data, null, FLAG_ONEWAY);
				
				} finally {
				
					data.recycle();
				
				}
			}
		
			@Override 
			public void onDestroy(int pLinkId) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
				
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pLinkId);
					mRemote.transact(Stub.TRANSACTION_onDestroy, data, null, FLAG_ONEWAY);
				
				} finally {
				
					data.recycle();
				
				}
			}
			
			@Override
			public void onPush(int pLinkId, String pUrl) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
				
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pLinkId);
					// Link id before URL, the order the onPush case reads them.
					data.writeString(pUrl);
					mRemote.transact(Stub.TRANSACTION_onPush, data, null, FLAG_ONEWAY);
				
				} finally {
					
					// recycle in finally returns the parcel to the pool even if transact throws.
					data.recycle();
				
				}
			}		
		}
	}	
}
