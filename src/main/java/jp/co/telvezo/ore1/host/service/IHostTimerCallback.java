/*
 * Defines a one-way Binder callback for timer events: creation, destruction, visibility changes,
 * elapsed-time updates and event notifications, each keyed by an int timer id. Proxy packs the
 * interface token and the arguments into a Parcel and sends it with FLAG_ONEWAY and no reply
 * parcel, so senders never block on the receiver. Stub.onTransact checks the token, reads the
 * values back in write order and calls the abstract method matching the transaction code. Because
 * a Parcel has no boolean int slot here, visibility travels as an int and is turned back into a
 * boolean on receipt.
 */
package jp.co.telvezo.ore1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHostTimerCallback
extends IInterface {

	public abstract void onCreate(int pTimerId) throws RemoteException;
	public abstract void onDestroy(int pTimerId) throws RemoteException;
	public abstract void onVisibleChanged(int pTimerId, boolean pVisible) throws RemoteException;
	public abstract void onUpdated(int pTimerId, int pElapsedSeconds) throws RemoteException;
	public abstract void onNotifyEvent(int pTimerId, int pEventId) throws RemoteException;

	public static abstract class Stub extends Binder implements IHostTimerCallback {

		/**
		 * Every Proxy parcel starts with this token, and enforceInterface rejects a parcel whose
		 * token differs.
		 */
		private static final String DESCRIPTOR = "jp.co.telvezo.ore1.host.service.IHostTimerCallback";
		/**
		 * Codes 1 to 5 must pair each Proxy method with the same onTransact case on both sides.
		 */
		static final int TRANSACTION_onCreate = 1;
		static final int TRANSACTION_onDestroy = 2;
		static final int TRANSACTION_onVisibleChanged = 3;
		static final int TRANSACTION_onUpdated = 4;
		static final int TRANSACTION_onNotifyEvent = 5;
		
		public Stub() {
			// Registering under DESCRIPTOR lets asInterface return this object directly to callers
			// in the same process.
			attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Null in gives null out; a locally registered Stub is returned as is; any other binder is
		 * wrapped in a new Proxy.
		 */
		public static IHostTimerCallback asInterface(IBinder pBinder) {
			if (pBinder == null) {
				return null;
			}
			
			IInterface iInterface = pBinder.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null) {
				if (iInterface instanceof IHostTimerCallback) {
					return (IHostTimerCallback)iInterface;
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
				// A descriptor query is answered with DESCRIPTOR and no token check.
				pReply.writeString(DESCRIPTOR);
				return true;
			}
		
			case TRANSACTION_onCreate: {
				// enforceInterface throws on a token mismatch before the timer id is read.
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
			
			case TRANSACTION_onVisibleChanged: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				// Any nonzero int becomes true, so the 1 written by Proxy.onVisibleChanged reads
				// as true and 0 as false.
				boolean _arg1 = (pData.readInt() != 0);
				onVisibleChanged(_arg0, _arg1);
				
				return true;
			}
			
			case TRANSACTION_onUpdated: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				// The second int is passed as pElapsedSeconds, the value the proxy writes in this
				// slot.
				int _arg1 = pData.readInt();
				onUpdated(_arg0, _arg1);
				
				return true;
			}
			
			case TRANSACTION_onNotifyEvent: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				onNotifyEvent(_arg0, _arg1);
			
				return true;
			}
			}
			
			
			// Codes not listed fall through to Binder's default handling.
			return super.onTransact(pCode, pData, pReply, pFlags);
		}
		
		private static class Proxy implements IHostTimerCallback {
		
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
			public void onCreate(int pTimerId) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
				
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pTimerId);
					// FLAG_ONEWAY with a null reply means transact returns without waiting, and
					// exceptions thrown by the receiver do not reach this caller.
					this.mRemote.transact(Stub.TRANSACTION_onCreate, data, null, FLAG_ONEWAY);
					
				} finally {
				
					// recycle in finally returns the parcel to the pool even when transact throws.
					data.recycle();
					
				}	
			}
			
			@Override
			public void onDestroy(int pTimerId) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
				
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pTimerId);
					this.mRemote.transact(Stub.TRANSACTION_onDestroy, data, null, FLAG_ONEWAY);
				
				} finally {
					
					data.recycle();
					
				}
			}
			
			@Override
			public void onVisibleChanged(int pTimerId, boolean pVisibled) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
				
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pTimerId);
					// Writes 1 for true and 0 for false, the encoding onTransact reads back with a
					// nonzero test.
					data.writeInt(pVisibled ? 1 : 0);
					this.mRemote.transact(Stub.TRANSACTION_onVisibleChanged, data, null, FLAG_ONEWAY);
			
				} finally {
				
					data.recycle();
				
				}
			}
			
			@Override
			public void onUpdated(int pTimerId, int pElapsedSeconds) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
				
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pTimerId);
					data.writeInt(pElapsedSeconds);
					this.mRemote.transact(Stub.TRANSACTION_onUpdated, data, null, FLAG_ONEWAY);
					
				} finally {
										
					data.recycle();
					
				}
			}
			
			@Override
			public void onNotifyEvent(int pTimerId, int pEventId) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
				
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pTimerId);
					// Timer id first, then event id, matching the two reads in the onNotifyEvent
					// case.
					data.writeInt(pEventId);
					this.mRemote.transact(Stub.TRANSACTION_onNotifyEvent, data, null, FLAG_ONEWAY);
					
				} finally {
				
					data.recycle();
					
				}
			}		
		}
	}
}
