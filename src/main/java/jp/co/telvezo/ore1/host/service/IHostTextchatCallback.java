/*
 * Defines a one-way Binder callback that reports room creation, destruction, state changes and
 * text messages, each keyed by an int room id. Proxy turns each call into a Parcel holding the
 * interface token and the arguments, then sends it with FLAG_ONEWAY and a null reply.
 * Stub.onTransact on the receiving side checks the token, reads the values back in the order Proxy
 * wrote them and calls the abstract method picked by the transaction code. asInterface decides
 * whether a caller gets the local Stub or a Proxy around the remote binder.
 */
package jp.co.telvezo.ore1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHostTextchatCallback
extends IInterface {

	public abstract void onCreate(int pRoomId) throws RemoteException;
	public abstract void onDestroy(int pRoomId) throws RemoteException;
	public abstract void onStateChanged(int pRoomId, int pState, int pWho) throws RemoteException;
	public abstract void onMessage(int pRoomId, String pMessage) throws RemoteException;

	public static abstract class Stub extends Binder implements IHostTextchatCallback {

		/**
		 * Token that each Proxy parcel starts with and that enforceInterface checks; a mismatch
		 * between processes makes every transaction fail.
		 */
		private static final String DESCRIPTOR = "jp.co.telvezo.ore1.host.service.IHostTextchatCallback";
		/**
		 * Codes 1 to 4 pair each Proxy method with its onTransact case; renumbering one side alone
		 * sends calls to the wrong method.
		 */
		static final int TRANSACTION_onCreate = 1;
		static final int TRANSACTION_onDestroy = 2;
		static final int TRANSACTION_onStateChanged = 3;
		static final int TRANSACTION_onMessage = 4;

		public Stub() {
			// attachInterface is what makes queryLocalInterface find this object, so same-process
			// callers skip parceling.
			attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * A null binder yields null; a binder whose local interface is registered yields that
		 * object; anything else gets a fresh Proxy.
		 */
		public static IHostTextchatCallback asInterface(IBinder pBinder) {
			if (pBinder == null) {
				return null;
			}
			
			IInterface iInterface = pBinder.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null) {
				if (iInterface instanceof IHostTextchatCallback) {
					return (IHostTextchatCallback)iInterface;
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
				// Answers a descriptor query without checking the token.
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
				// Arguments are read as room id, state, who, the same order Proxy.onStateChanged
				// writes them.
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				int _arg2 = pData.readInt();
				onStateChanged(_arg0, _arg1, _arg2);
				
				return true;
			}
			
			case TRANSACTION_onMessage: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				// A null message written by writeString is read back as null, so onMessage
				// implementations can receive null.
				String _arg1 = pData.readString();
				onMessage(_arg0, _arg1);
				
				return true;
			}
			}
			
			
			// Codes not handled above go to Binder's default handling.
			return super.onTransact(pCode, pData, pReply, pFlags);
		}
		
		private static class Proxy implements IHostTextchatCallback {
		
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
			public void onCreate(int pRoomId) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
				
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pRoomId);
					// FLAG_ONEWAY makes transact return without waiting for the receiver, so
					// failures inside its onCreate are not reported back here.
					mRemote.transact(Stub.TRANSACTION_onCreate, data, null, FLAG_ONEWAY);
				
				} finally {
				
					data.recycle();
				
				}
			}
			
			@Override 
			public void onDestroy(int pRoomId) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
				
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pRoomId);
					mRemote.transact(Stub.TRANSACTION_onDestroy, data, null, FLAG_ONEWAY);
				
				} finally {
				
					data.recycle();
				
				}
			}
			
			@Override
			public void onStateChanged(int pRoomId, int pState, int pWho) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
				
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pRoomId);
					data.writeInt(pState);
					data.writeInt(pWho);
					mRemote.transact(Stub.TRANSACTION_onStateChanged, data, null, FLAG_ONEWAY);
				
				} finally {
				
					data.recycle();
				
				}
			}
			
			@Override
			public void onMessage(int pRoomId, String pMessage) throws RemoteException {
				Parcel data = Parcel.obtain();
				
				try {
				
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(pRoomId);
					// Order must stay room id then message to match the reads in onTransact.
					data.writeString(pMessage);
					mRemote.transact(Stub.TRANSACTION_onMessage, data, null, FLAG_ONEWAY);
				
				} finally {
				
					// recycle in finally returns the parcel to the pool whether or not transact
					// throws.
					data.recycle();
				
				}
			}
		}
	}
}
