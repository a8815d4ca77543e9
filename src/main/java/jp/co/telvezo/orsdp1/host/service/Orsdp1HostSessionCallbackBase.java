/*
 * Gives an empty body to each callback method below, so a listener can subclass it and override
 * only the events it handles. Because it extends the generated Stub, an instance can be passed to
 * Orsdp1HostSessionTask.registerCallback.
 */
package jp.co.telvezo.orsdp1.host.service;

import android.os.RemoteException;

import jp.co.telvezo.orsdp1.host.Orsdp1HostReserveResult;
import jp.co.telvezo.orsdp1.host.Orsdp1HostResolveResult;

/**
 * Each method returns without doing anything, so events that are not overridden are dropped
 * quietly rather than throwing.
 */
public class Orsdp1HostSessionCallbackBase extends IOrsdp1HostSessionCallback.Stub {
	@Override
	public void onStateChanged(int prev, int curr) throws RemoteException {

	}

	@Override
	public void onReserve(Orsdp1HostReserveResult result) throws RemoteException {

	}

	@Override
	public void onNeedAccept(String peerName) throws RemoteException {

	}

	@Override
	public void onResolve(Orsdp1HostResolveResult result) throws RemoteException {

	}

	@Override
	public void onRevoke(int errorCode, int httpStatusCode, int serverErrorCode) throws RemoteException {

	}

	@Override
	public void onCancel(int errorCode, int httpStatusCode, int serverErrorCode) throws RemoteException {

	}

	@Override
	public void onReserveFailed(int errorCode, int httpStatusCode, int serverErrorCode) throws RemoteException {

	}

	@Override
	public void onResolveFailed(int errorCode, int httpStatusCode, int serverErrorCode) throws RemoteException {

	}

	@Override
	public void onAcceptFailed(int errorCode, int httpStatusCode, int serverErrorCode) throws RemoteException {

	}

	@Override
	public void onClosed() throws RemoteException {

	}
}
