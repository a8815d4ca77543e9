package jp.co.telvezo.ore1.host.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of one host session: asks it to end, registers listeners for its events
 * and hands out the channel of each enabled protocol (null when the protocol is not enabled).
 */
public interface IHostSession
extends IInterface {

	/**
	 * shutdown returns nothing but is still sent synchronously. The caller waits until the remote
	 * shutdown() has returned.
	 */
	public abstract void shutdown() throws RemoteException;
	/**
	 * A listener passed to a remote session arrives as a fresh Proxy on each call, so registration
	 * and removal must be matched by asBinder(), not by object identity.
	 */
	public abstract boolean registerCallback(IHostSessionCallback callback) throws RemoteException;
	public abstract boolean unregisterCallback(IHostSessionCallback callback) throws RemoteException;
	public abstract IHostInput getInput() throws RemoteException;
	public abstract IHostPaint getPaint() throws RemoteException;
	public abstract IHostPoint getPoint() throws RemoteException;
	public abstract IHostTextchat getTextchat() throws RemoteException;
	public abstract IHostEcho getEcho() throws RemoteException;
	public abstract IHostSysInfo getSysInfo() throws RemoteException;
	public abstract IHostTimer getTimer() throws RemoteException;
	public abstract IHostUrlPush getUrlPush() throws RemoteException;
	public abstract IHostReboot getReboot() throws RemoteException;
	public abstract IHostRtc getRtc() throws RemoteException;
	public abstract IHostShell getShell() throws RemoteException;

	public static abstract class Stub extends Binder implements IHostSession {

		private static final String DESCRIPTOR = "jp.co.telvezo.ore1.host.service.IHostSession";
		/**
		 * These numbers are the wire format shared with the peer. Renumbering or reordering them
		 * breaks a peer built with the old numbering.
		 */
		static final int TRANSACTION_shutdown = 1;
		static final int TRANSACTION_registerCallback = 2;
		static final int TRANSACTION_unregisterCallback = 3;
		static final int TRANSACTION_getInput = 4;
		static final int TRANSACTION_getPaint = 5;
		static final int TRANSACTION_getPoint = 6;
		static final int TRANSACTION_getTextchat = 7;
		static final int TRANSACTION_getEcho = 8;
		static final int TRANSACTION_getSysInfo = 9;
		static final int TRANSACTION_getTimer = 10;
		static final int TRANSACTION_getUrlPush = 11;
		static final int TRANSACTION_getReboot = 12;
		static final int TRANSACTION_getRtc = 13;
		static final int TRANSACTION_getShell = 14;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IHostSession asInterface(IBinder pBinder) {
			if (pBinder == null) {
				return null;
			}
			IInterface iInterface = pBinder.queryLocalInterface(DESCRIPTOR);
			if (iInterface instanceof IHostSession) {
				return (IHostSession)iInterface;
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
			case TRANSACTION_shutdown: {
				// The token is checked before anything runs, so a request with a different
				// descriptor never reaches shutdown().
				pData.enforceInterface(DESCRIPTOR);
				shutdown();
				// Only the exception header is written, because Proxy.shutdown reads no result.
				pReply.writeNoException();
				return true;
			}
			case TRANSACTION_registerCallback: {
				pData.enforceInterface(DESCRIPTOR);
				IHostSessionCallback _arg0 = IHostSessionCallback.Stub.asInterface(pData.readStrongBinder());
				boolean _result = registerCallback(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				pData.enforceInterface(DESCRIPTOR);
				IHostSessionCallback _arg0 = IHostSessionCallback.Stub.asInterface(pData.readStrongBinder());
				boolean _result = unregisterCallback(_arg0);
				pReply.writeNoException();
				pReply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getInput: {
				pData.enforceInterface(DESCRIPTOR);
				IHostInput _result = getInput();
				pReply.writeNoException();
				// A null channel is written as a null binder, and the caller's asInterface turns
				// it back into null. A channel object from this process reaches a remote caller as
				// a Proxy of its own interface.
				pReply.writeStrongBinder(_result != null ? _result.asBinder() : null);
				return true;
			}
			case TRANSACTION_getPaint: {
				pData.enforceInterface(DESCRIPTOR);
				IHostPaint _result = getPaint();
				pReply.writeNoException();
				pReply.writeStrongBinder(_result != null ? _result.asBinder() : null);
				return true;
			}
			case TRANSACTION_getPoint: {
				pData.enforceInterface(DESCRIPTOR);
				IHostPoint _result = getPoint();
				pReply.writeNoException();
				pReply.writeStrongBinder(_result != null ? _result.asBinder() : null);
				return true;
			}
			case TRANSACTION_getTextchat: {
				pData.enforceInterface(DESCRIPTOR);
				IHostTextchat _result = getTextchat();
				pReply.writeNoException();
				pReply.writeStrongBinder(_result != null ? _result.asBinder() : null);
				return true;
			}
			case TRANSACTION_getEcho: {
				pData.enforceInterface(DESCRIPTOR);
				IHostEcho _result = getEcho();
				pReply.writeNoException();
				pReply.writeStrongBinder(_result != null ? _result.asBinder() : null);
				return true;
			}
			case TRANSACTION_getSysInfo: {
				pData.enforceInterface(DESCRIPTOR);
				IHostSysInfo _result = getSysInfo();
				pReply.writeNoException();
				pReply.writeStrongBinder(_result != null ? _result.asBinder() : null);
				return true;
			}
			case TRANSACTION_getTimer: {
				pData.enforceInterface(DESCRIPTOR);
				IHostTimer _result = getTimer();
				pReply.writeNoException();
				pReply.writeStrongBinder(_result != null ? _result.asBinder() : null);
				return true;
			}
			case TRANSACTION_getUrlPush: {
				pData.enforceInterface(DESCRIPTOR);
				IHostUrlPush _result = getUrlPush();
				pReply.writeNoException();
				pReply.writeStrongBinder(_result != null ? _result.asBinder() : null);
				return true;
			}
			case TRANSACTION_getReboot: {
				pData.enforceInterface(DESCRIPTOR);
				IHostReboot _result = getReboot();
				pReply.writeNoException();
				pReply.writeStrongBinder(_result != null ? _result.asBinder() : null);
				return true;
			}
			case TRANSACTION_getRtc: {
				pData.enforceInterface(DESCRIPTOR);
				IHostRtc _result = getRtc();
				pReply.writeNoException();
				pReply.writeStrongBinder(_result != null ? _result.asBinder() : null);
				return true;
			}
			case TRANSACTION_getShell: {
				pData.enforceInterface(DESCRIPTOR);
				IHostShell _result = getShell();
				pReply.writeNoException();
				pReply.writeStrongBinder(_result != null ? _result.asBinder() : null);
				return true;
			}
			}
			// Unknown codes go to Binder, which handles its own system codes and returns false for
			// the rest.
			return super.onTransact(pCode, pData, pReply, pFlags);
		}

		private static class Proxy implements IHostSession {

			private IBinder mRemote;

			Proxy(IBinder pRemote) {
				mRemote = pRemote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void shutdown() throws RemoteException {
				// Parcels come from a shared pool and are recycled in finally, also when transact
				// or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_shutdown, data, reply, 0);
					// Only the exception header is read here; the reply carries no value.
					reply.readException();
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public boolean registerCallback(IHostSessionCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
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
			public boolean unregisterCallback(IHostSessionCallback callback) throws RemoteException {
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
			public IHostInput getInput() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getInput, data, reply, 0);
					reply.readException();
					// This returns null when the session sent a null binder, so check the result
					// before use. The channel's own calls go straight to its binder and not
					// through this session.
					return IHostInput.Stub.asInterface(reply.readStrongBinder());
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public IHostPaint getPaint() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getPaint, data, reply, 0);
					reply.readException();
					return IHostPaint.Stub.asInterface(reply.readStrongBinder());
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public IHostPoint getPoint() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getPoint, data, reply, 0);
					reply.readException();
					return IHostPoint.Stub.asInterface(reply.readStrongBinder());
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public IHostTextchat getTextchat() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getTextchat, data, reply, 0);
					reply.readException();
					return IHostTextchat.Stub.asInterface(reply.readStrongBinder());
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public IHostEcho getEcho() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getEcho, data, reply, 0);
					reply.readException();
					return IHostEcho.Stub.asInterface(reply.readStrongBinder());
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public IHostSysInfo getSysInfo() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getSysInfo, data, reply, 0);
					reply.readException();
					return IHostSysInfo.Stub.asInterface(reply.readStrongBinder());
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public IHostTimer getTimer() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getTimer, data, reply, 0);
					reply.readException();
					return IHostTimer.Stub.asInterface(reply.readStrongBinder());
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public IHostUrlPush getUrlPush() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getUrlPush, data, reply, 0);
					reply.readException();
					return IHostUrlPush.Stub.asInterface(reply.readStrongBinder());
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public IHostReboot getReboot() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getReboot, data, reply, 0);
					reply.readException();
					return IHostReboot.Stub.asInterface(reply.readStrongBinder());
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public IHostRtc getRtc() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getRtc, data, reply, 0);
					reply.readException();
					// Each call to a remote session yields a new IHostRtc Proxy, so compare
					// channels with asBinder().
					return IHostRtc.Stub.asInterface(reply.readStrongBinder());
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			@Override
			public IHostShell getShell() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getShell, data, reply, 0);
					reply.readException();
					return IHostShell.Stub.asInterface(reply.readStrongBinder());
				} finally {
					data.recycle();
					reply.recycle();
				}
			}
		}
	}
}
