package jp.co.telvezo.ore1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a remote input channel: the listeners registered for its events, its state
 * and the answer to a remote-control request. Every call waits for the answer.
 */
public interface IHostInput
extends IInterface {

	public abstract int getState() throws RemoteException;
	public abstract boolean registerCallback(IHostInputCallback callback) throws RemoteException;
	public abstract boolean unregisterCallback(IHostInputCallback callback) throws RemoteException;
	public abstract boolean enableAcceptAutomatically(boolean enable) throws RemoteException;
	public abstract boolean accept() throws RemoteException;
	public abstract boolean deny() throws RemoteException;
	public abstract boolean abort() throws RemoteException;
	public abstract boolean resume() throws RemoteException;

	public static abstract class Stub extends Binder implements IHostInput {

		/**
		 * Sent first in every call and checked by enforceInterface on the other side. A mismatched
		 * string fails the call with SecurityException.
		 */
		private static final String DESCRIPTOR = "jp.co.telvezo.ore1.host.service.IHostInput";
		/**
		 * Codes 1 to 8 are the wire format, and proxy and stub must agree on each. A new method
		 * needs a new code rather than a reused one.
		 */
		static final int TRANSACTION_getState = 1;
		static final int TRANSACTION_registerCallback = 2;
		static final int TRANSACTION_unregisterCallback = 3;
		static final int TRANSACTION_enableAcceptAutomatically = 4;
		static final int TRANSACTION_accept = 5;
		static final int TRANSACTION_deny = 6;
		static final int TRANSACTION_abort = 7;
		static final int TRANSACTION_resume = 8;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local Stub when the binder is in this process, so calls bypass parceling.
		 * Otherwise it returns a Proxy, and null for a null binder.
		 */
		public static IHostInput asInterface(IBinder pBinder) {
			if (pBinder == null) {
				return null;
			}
			IInterface iInterface = pBinder.queryLocalInterface(DESCRIPTOR);
			if (iInterface instanceof IHostInput) {
				return (IHostInput)iInterface;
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
				// Answers the system's interface query so the other side can tell which interface
				// this binder carries.
				pReply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getState: {
				pData.enforceInterface(DESCRIPTOR);
				int _result = getState();
				pReply.writeNoException();
				// The reply holds the no-exception marker and then the state int, which is the
				// order the proxy reads them in.
				pReply.writeInt(_result);
				return true;
			}
			case TRANSACTION_registerCallback: {
				pData.enforceInterface(DESCRIPTOR);
				IHostInputCallback _arg0 = IHostInputCallback.Stub.asInterface(pData.readStrongBinder());
				boolean _result = registerCallback(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				pData.enforceInterface(DESCRIPTOR);
				IHostInputCallback _arg0 = IHostInputCallback.Stub.asInterface(pData.readStrongBinder());
				boolean _result = unregisterCallback(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_enableAcceptAutomatically: {
				pData.enforceInterface(DESCRIPTOR);
				// Any non-zero int is true, matching the proxy's 1 or 0.
				boolean _arg0 = (pData.readInt() != 0);
				boolean _result = enableAcceptAutomatically(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_accept: {
				pData.enforceInterface(DESCRIPTOR);
				// accept, deny, abort and resume carry only the interface token and answer a
				// boolean as 1 or 0.
				boolean _result = accept();
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_deny: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _result = deny();
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_abort: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _result = abort();
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_resume: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _result = resume();
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			}
			// Unknown codes fall back to Binder, which returns false for any it does not handle.
			return super.onTransact(pCode, pData, pReply, pFlags);
		}

		private static class Proxy implements IHostInput {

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
					// Flags 0 makes the call wait for the reply. If the remote process has died,
					// transact throws DeadObjectException.
					mRemote.transact(Stub.TRANSACTION_getState, data, reply, 0);
					// Must come before the result is read, because it rethrows an exception the
					// stub wrote in place of a result.
					reply.readException();
					return reply.readInt();
				} finally {
					// Parcels go back to the pool on every path, including a thrown exception.
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean registerCallback(IHostInputCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder.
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
			public boolean unregisterCallback(IHostInputCallback callback) throws RemoteException {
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

			@Override
			public boolean enableAcceptAutomatically(boolean enable) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Sent as 1 or 0, and the stub treats any non-zero as true.
					data.writeInt(enable ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_enableAcceptAutomatically, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean accept() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_accept, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean deny() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_deny, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean abort() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_abort, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean resume() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_resume, data, reply, 0);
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
