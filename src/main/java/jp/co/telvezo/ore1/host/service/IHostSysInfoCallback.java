/*
 * Defines a one-way Binder callback that reports creation, destruction and state changes for an
 * int link id. A sender wraps a remote IBinder in Proxy, whose methods write the interface token
 * and int arguments into a Parcel and send it with FLAG_ONEWAY, so calls return without waiting
 * and no reply is read. A receiver subclasses Stub; its onTransact checks the token, reads the
 * ints back in the same order and calls the abstract method chosen by the transaction code.
 */
package jp.co.telvezo.ore1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHostSysInfoCallback
extends IInterface {

	public abstract void onCreate(int pLinkId) throws RemoteException;
	public abstract void onDestroy(int pLinkId) throws RemoteException;
	public abstract void onStateChanged(int pLinkId, int pState, int pWho) throws RemoteException;

	public static abstract class Stub extends Binder implements IHostSysInfoCallback {

		/**
		 * Written first into every Proxy parcel and checked by enforceInterface in onTransact, so
		 * both processes must use the same string or each call is rejected.
		 */
		private static final String DESCRIPTOR = "jp.co.telvezo.ore1.host.service.IHostSysInfoCallback";
		/**
		 * Proxy and onTransact must pair each method with the same code; the numbers are added to
		 * Binder's FIRST_CALL_TRANSACTION range by nothing here, so they are used as-is.
		 */
		static final int TRANSACTION_onCreate = 1;
		static final int TRANSACTION_onDestroy = 2;
		static final int TRANSACTION_onStateChanged = 3;
		
		public Stub() {
			// Registering under DESCRIPTOR lets queryLocalInterface in asInterface hand back this
			// object directly to callers in the same process.
			attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Returns null for a null binder, the local Stub itself when one is registered in this
		 * process, and otherwise a new Proxy on each call.
		 */
		public static IHostSysInfoCallback asInterface(IBinder pBinder) {
			if (pBinder == null) {
				return null;
			}
			
			IInterface iInterface = pBinder.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null) {
				if (iInterface instanceof IHostSysInfoCallback) {
					return (IHostSysInfoCallback)iInterface;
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
			
			case TRANSACTION_onCreate: {
				// enforceInterface throws when the token differs, before any argument is read.
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				onCreate(_arg0);
				
				// Nothing is written to pReply, matching the one-way send in Proxy, which passes a
				// null reply.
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
				// Read order must match the Proxy write order: link id, state, then who.
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				int _arg2 = pData.readInt();
				onStateChanged(_arg0, _arg1, _arg2);
				
				return true;
			}
			}
			
			
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(pCode, pData, pReply, pFlags);
		}
		
		private static class Proxy implements IHostSysInfoCallback {
		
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
					// With FLAG_ONEWAY, transact returns without waiting for the receiver, and
					// exceptions thrown there are not returned to this caller.
					mRemote.transact(Stub.TRANSACTION_onCreate, data, null, FLAG_ONEWAY);
				
				} finally {
				
					// Recycling in finally returns the parcel to the pool even when transact
					// throws.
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
			public void onStateChanged(int pLinkId, int pState, int pWho) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
				
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pLinkId);
					data.writeInt(pState);
					data.writeInt(pWho);
					mRemote.transact(Stub.TRANSACTION_onStateChanged, data, null, FLAG_ONEWAY);
				
				} finally {
				
					data.recycle();
				
				}
			}
			
		}
	}
}
