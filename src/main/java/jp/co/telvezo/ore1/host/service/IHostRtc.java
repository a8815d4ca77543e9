package jp.co.telvezo.ore1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of an RTC (voice call) channel: the listeners registered for its events, its
 * settings and call control; each call returns false while no call channel exists. Every call waits
 * for the answer.
 */
public interface IHostRtc
extends IInterface {

	public abstract boolean registerCallback(IHostRtcCallback callback) throws RemoteException;
	public abstract boolean unregisterCallback(IHostRtcCallback callback) throws RemoteException;
	public abstract boolean canOperate(int op) throws RemoteException;
	public abstract boolean configurePreferISAC16k(boolean enabled) throws RemoteException;
	public abstract boolean configureAutoOfferEnabled(boolean enabled) throws RemoteException;
	public abstract boolean configureAutoAcceptEnabled(boolean enabled) throws RemoteException;
	public abstract boolean configureAutoAnswerEnabled(boolean enabled) throws RemoteException;
	public abstract boolean setProxy(String userAgent, String hostname, int portNumber, String username, String password) throws RemoteException;
	public abstract boolean setTrickleICEEnabled(boolean enabled) throws RemoteException;
	public abstract boolean open(String ices) throws RemoteException;
	public abstract boolean accept(boolean open) throws RemoteException;
	public abstract boolean offer() throws RemoteException;
	public abstract boolean answer() throws RemoteException;
	public abstract boolean hangUp() throws RemoteException;
	public abstract boolean getLocalAudioTrackEnabled(int id, int number) throws RemoteException;
	public abstract boolean setLocalAudioTrackEnabled(int id, int number, boolean enable) throws RemoteException;
	public abstract boolean getRemoteAudioTrackEnabled(int id, int number) throws RemoteException;
	public abstract boolean setRemoteAudioTrackEnabled(int id, int number, boolean enable) throws RemoteException;
	public abstract boolean getLocalPrimaryAudioTrackEnabled() throws RemoteException;
	public abstract boolean setLocalPrimaryAudioTrackEnabled(boolean enable) throws RemoteException;
	public abstract boolean getRemotePrimaryAudioTrackEnabled() throws RemoteException;
	public abstract boolean setRemotePrimaryAudioTrackEnabled(boolean enable) throws RemoteException;

	/**
	 * Receiving side: an implementation extends this class, and each incoming call reaches it
	 * through onTransact. Remote calls run on binder pool threads, so several may run at the same
	 * time.
	 */
	public static abstract class Stub extends Binder implements IHostRtc {

		/**
		 * This token is written first in every request and checked by enforceInterface before any
		 * argument is read. A request with a different token is rejected with a SecurityException,
		 * so both processes must use the same string.
		 */
		private static final String DESCRIPTOR = "jp.co.telvezo.ore1.host.service.IHostRtc";
		/**
		 * Transaction codes are the wire format, because a method is identified only by its
		 * number. Renumbering, reordering or reusing a code breaks a peer built with the old
		 * numbering, so a new method needs a code after 22.
		 */
		static final int TRANSACTION_registerCallback = 1;
		static final int TRANSACTION_unregisterCallback = 2;
		static final int TRANSACTION_canOperate = 3;
		static final int TRANSACTION_configurePreferISAC16k = 4;
		static final int TRANSACTION_configureAutoOfferEnabled = 5;
		static final int TRANSACTION_configureAutoAcceptEnabled = 6;
		static final int TRANSACTION_configureAutoAnswerEnabled = 7;
		static final int TRANSACTION_setProxy = 8;
		static final int TRANSACTION_setTrickleICEEnabled = 9;
		static final int TRANSACTION_open = 10;
		static final int TRANSACTION_accept = 11;
		static final int TRANSACTION_offer = 12;
		static final int TRANSACTION_answer = 13;
		static final int TRANSACTION_hangUp = 14;
		static final int TRANSACTION_getLocalAudioTrackEnabled = 15;
		static final int TRANSACTION_setLocalAudioTrackEnabled = 16;
		static final int TRANSACTION_getRemoteAudioTrackEnabled = 17;
		static final int TRANSACTION_setRemoteAudioTrackEnabled = 18;
		static final int TRANSACTION_getLocalPrimaryAudioTrackEnabled = 19;
		static final int TRANSACTION_setLocalPrimaryAudioTrackEnabled = 20;
		static final int TRANSACTION_getRemotePrimaryAudioTrackEnabled = 21;
		static final int TRANSACTION_setRemotePrimaryAudioTrackEnabled = 22;

		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface find it.
			// asInterface in the same process then returns it without a Proxy.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. An object living in this process is returned as itself, and
		 * its calls are then plain method calls on the caller's thread with no parceling. Any
		 * other binder is wrapped in a new Proxy on every call.
		 */
		public static IHostRtc asInterface(IBinder pBinder) {
			if (pBinder == null) {
				return null;
			}
			IInterface iInterface = pBinder.queryLocalInterface(DESCRIPTOR);
			if (iInterface instanceof IHostRtc) {
				return (IHostRtc)iInterface;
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
			// This answers the system's descriptor query; no token is checked and no exception
			// header is written.
			case INTERFACE_TRANSACTION: {
				pReply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerCallback: {
				pData.enforceInterface(DESCRIPTOR);
				// A null binder from the sender arrives as a null callback. A remote listener
				// arrives as a fresh Proxy each time, so registering and unregistering the same
				// listener hand over different objects that match only by asBinder().
				IHostRtcCallback _arg0 = IHostRtcCallback.Stub.asInterface(pData.readStrongBinder());
				boolean _result = registerCallback(_arg0);
				// The exception header must come before the result, because Proxy calls
				// readException before readInt.
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				pData.enforceInterface(DESCRIPTOR);
				IHostRtcCallback _arg0 = IHostRtcCallback.Stub.asInterface(pData.readStrongBinder());
				boolean _result = unregisterCallback(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_canOperate: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				boolean _result = canOperate(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_configurePreferISAC16k: {
				pData.enforceInterface(DESCRIPTOR);
				// Booleans travel as ints, and any nonzero value reads as true.
				boolean _arg0 = (pData.readInt() != 0);
				boolean _result = configurePreferISAC16k(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_configureAutoOfferEnabled: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _arg0 = (pData.readInt() != 0);
				boolean _result = configureAutoOfferEnabled(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_configureAutoAcceptEnabled: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _arg0 = (pData.readInt() != 0);
				boolean _result = configureAutoAcceptEnabled(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_configureAutoAnswerEnabled: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _arg0 = (pData.readInt() != 0);
				boolean _result = configureAutoAnswerEnabled(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setProxy: {
				pData.enforceInterface(DESCRIPTOR);
				// Arguments are read in the exact order Proxy.setProxy writes them: userAgent,
				// hostname, portNumber, username, password. Any of the strings may be null, and
				// writeString and readString carry null through.
				String _arg0 = pData.readString();
				String _arg1 = pData.readString();
				int _arg2 = pData.readInt();
				String _arg3 = pData.readString();
				String _arg4 = pData.readString();
				boolean _result = setProxy(_arg0, _arg1, _arg2, _arg3, _arg4);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setTrickleICEEnabled: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _arg0 = (pData.readInt() != 0);
				boolean _result = setTrickleICEEnabled(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_open: {
				pData.enforceInterface(DESCRIPTOR);
				String _arg0 = pData.readString();
				boolean _result = open(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_accept: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _arg0 = (pData.readInt() != 0);
				boolean _result = accept(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_offer: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _result = offer();
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_answer: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _result = answer();
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_hangUp: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _result = hangUp();
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getLocalAudioTrackEnabled: {
				pData.enforceInterface(DESCRIPTOR);
				// id is read before number, the order the Proxy writes them.
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				boolean _result = getLocalAudioTrackEnabled(_arg0, _arg1);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setLocalAudioTrackEnabled: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				boolean _arg2 = (pData.readInt() != 0);
				boolean _result = setLocalAudioTrackEnabled(_arg0, _arg1, _arg2);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getRemoteAudioTrackEnabled: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				boolean _result = getRemoteAudioTrackEnabled(_arg0, _arg1);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setRemoteAudioTrackEnabled: {
				pData.enforceInterface(DESCRIPTOR);
				int _arg0 = pData.readInt();
				int _arg1 = pData.readInt();
				boolean _arg2 = (pData.readInt() != 0);
				boolean _result = setRemoteAudioTrackEnabled(_arg0, _arg1, _arg2);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getLocalPrimaryAudioTrackEnabled: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _result = getLocalPrimaryAudioTrackEnabled();
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setLocalPrimaryAudioTrackEnabled: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _arg0 = (pData.readInt() != 0);
				boolean _result = setLocalPrimaryAudioTrackEnabled(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getRemotePrimaryAudioTrackEnabled: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _result = getRemotePrimaryAudioTrackEnabled();
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setRemotePrimaryAudioTrackEnabled: {
				pData.enforceInterface(DESCRIPTOR);
				boolean _arg0 = (pData.readInt() != 0);
				boolean _result = setRemotePrimaryAudioTrackEnabled(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			}
			// Unknown codes go to Binder, which handles its own system codes and returns false for
			// the rest.
			return super.onTransact(pCode, pData, pReply, pFlags);
		}

		/**
		 * Sending side: each call is marshalled into a Parcel, and the thread blocks in transact
		 * until the remote side replies. Two Proxies of one remote object return the same binder
		 * from asBinder(), so compare channels that way.
		 */
		private static class Proxy implements IHostRtc {

			private IBinder mRemote;

			Proxy(IBinder pRemote) {
				mRemote = pRemote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public boolean registerCallback(IHostRtcCallback callback) throws RemoteException {
				// Both Parcels come from a shared pool and are recycled in finally, also when
				// transact or readException throws. The result is read inside the try, before
				// recycling, because a recycled Parcel must not be read.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder rather than failing here.
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					// Flags 0 makes the call synchronous, so this thread waits for the reply. A
					// dead remote process surfaces here as a RemoteException.
					mRemote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
					// This rethrows an exception reported by the remote implementation, before the
					// result is read.
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean unregisterCallback(IHostRtcCallback callback) throws RemoteException {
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
			public boolean canOperate(int op) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(op);
					mRemote.transact(Stub.TRANSACTION_canOperate, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean configurePreferISAC16k(boolean enabled) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enabled ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_configurePreferISAC16k, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean configureAutoOfferEnabled(boolean enabled) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enabled ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_configureAutoOfferEnabled, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean configureAutoAcceptEnabled(boolean enabled) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enabled ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_configureAutoAcceptEnabled, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean configureAutoAnswerEnabled(boolean enabled) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enabled ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_configureAutoAnswerEnabled, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean setProxy(String userAgent, String hostname, int portNumber, String username, String password) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(userAgent);
					data.writeString(hostname);
					data.writeInt(portNumber);
					data.writeString(username);
					data.writeString(password);
					mRemote.transact(Stub.TRANSACTION_setProxy, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean setTrickleICEEnabled(boolean enabled) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enabled ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_setTrickleICEEnabled, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean open(String ices) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(ices);
					mRemote.transact(Stub.TRANSACTION_open, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean accept(boolean open) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(open ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_accept, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean offer() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_offer, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean answer() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_answer, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean hangUp() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_hangUp, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean getLocalAudioTrackEnabled(int id, int number) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(id);
					data.writeInt(number);
					mRemote.transact(Stub.TRANSACTION_getLocalAudioTrackEnabled, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean setLocalAudioTrackEnabled(int id, int number, boolean enable) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(id);
					data.writeInt(number);
					data.writeInt(enable ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_setLocalAudioTrackEnabled, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean getRemoteAudioTrackEnabled(int id, int number) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(id);
					data.writeInt(number);
					mRemote.transact(Stub.TRANSACTION_getRemoteAudioTrackEnabled, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean setRemoteAudioTrackEnabled(int id, int number, boolean enable) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(id);
					data.writeInt(number);
					data.writeInt(enable ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_setRemoteAudioTrackEnabled, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean getLocalPrimaryAudioTrackEnabled() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getLocalPrimaryAudioTrackEnabled, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean setLocalPrimaryAudioTrackEnabled(boolean enable) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enable ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_setLocalPrimaryAudioTrackEnabled, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean getRemotePrimaryAudioTrackEnabled() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getRemotePrimaryAudioTrackEnabled, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean setRemotePrimaryAudioTrackEnabled(boolean enable) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(enable ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_setRemotePrimaryAudioTrackEnabled, data, reply, 0);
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
