/*
 * Relays host-reboot events from a Reboot object to one required local listener and to any number
 * of registered IHostRebootCallback binders, and exposes accept, deny and the last reported state
 * over IPC. The Reboot object hands itself over through onCreate and is dropped again in
 * onDestroy. Each event first updates the shared fields, then calls the local listener, then
 * broadcasts to the remote list, all under mLock. Callers of accept and deny get false whenever no
 * Reboot is attached.
 */
package jp.co.telvezo.ore1.host.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import jp.co.telvezo.orcp1.host.Reboot;

/**
 * Host Reboot IPC(Stub) class.
 * <ul>
 * <li>already with callback stub implementation for Native implementation.</li>
 * <li>implement callbacks that are simple implementation and must wait end of method.</li>
 * <li>for callbacks, you have to implement ICallback and set in constructor.</li>
 * <li>registerCallback/unregisterCallback is provided for IPC for Callback(Java) implementation.</li>
 * </ul>
 */
public class HostRebootStub extends IHostReboot.Stub implements Reboot.ICallback {
    private static final String TAG = "HostRebootStub";

    /**
     * Local listener; every method receives this stub's token first and runs on the event's thread
     * while mLock is held, before any remote callback is called.
     */
    public interface ICallback {
        void onCreate(int token);

        void onDestroy(int token);

        void onStateChanged(int token, int from, int to);

        void onRequested(int token, boolean autoAcceptsRemoteControlAfterReboot, int mode);

        void onReadyToReboot(int token, boolean autoAcceptsRemoteControlAfterReboot, int mode);
    }

    private final Object mLock = new Object();
    private final int mToken;
    private final ICallback mCallback;
    /**
     * Remote listeners added through registerCallback; broadcasts snapshot this list, so a
     * registration made during a broadcast is first seen by the next event.
     */
    private final RemoteCallbackList<IHostRebootCallback> mCallbacks;
    /**
     * -1 means no state has been reported since the last onCreate or onDestroy; otherwise it holds
     * the `to` value of the latest onStateChanged.
     */
    private int mState = -1;
    /**
     * Non-null only between onCreate and onDestroy; accept and deny use it as their sign that a
     * Reboot is attached.
     */
    private Reboot mHandle = null;

    /**
     * The token is fixed for the stub's lifetime and is passed with every event, so one listener
     * can serve several stubs and tell them apart.
     */
    public HostRebootStub(int token, ICallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must be not null.");
        }
        mToken = token;
        mCallback = callback;
        mCallbacks = new RemoteCallbackList<IHostRebootCallback>();
    }

    @Override
    public int getState() throws RemoteException {
        synchronized (mLock) {
            return mState;
        }
    }

    @Override
    public boolean registerCallback(IHostRebootCallback callback) throws
            RemoteException {
        synchronized (mLock) {
            return mCallbacks.register(callback);
        }
    }

    @Override
    public boolean unregisterCallback(IHostRebootCallback callback)
            throws RemoteException {
        synchronized (mLock) {
            return mCallbacks.unregister(callback);
        }
    }

    @Override
    public boolean accept() throws RemoteException {
        synchronized (mLock) {
            // Without an attached Reboot the request is answered false; otherwise the Reboot's own
            // result is returned.
            if (mHandle == null) {
                return false;
            }
            return mHandle.accept();
        }
    }

    @Override
    public boolean deny() throws RemoteException {
        synchronized (mLock) {
            if (mHandle == null) {
                return false;
            }
            return mHandle.deny();
        }
    }

    @Override
    public void onCreate(Reboot reboot) {
        synchronized (mLock) {
            mHandle = reboot;
            // A new Reboot starts with no known state, so getState returns -1 until its first
            // onStateChanged.
            mState = -1;

            mCallback.onCreate(mToken);
            // beginBroadcast must be paired with finishBroadcast; holding mLock keeps two events
            // of this stub from broadcasting at once.
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {
                try {
                    mCallbacks.getBroadcastItem(i).onCreate(mToken);
                } catch (RemoteException e) {
                    // A failing remote callback is logged with its index and the loop goes on, so
                    // one dead client does not stop the others.
                    Log.e(TAG, String.format("onCreate(Reboot, #%d) failed(%s)." ,i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onDestroy() {
        synchronized (mLock) {
            // After this, accept and deny return false and getState returns -1.
            mHandle = null;
            mState = -1;

            mCallback.onDestroy(mToken);
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {
                try {
                    mCallbacks.getBroadcastItem(i).onDestroy(mToken);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onDestroy(Reboot, #%d) failed(%s)." ,i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onStateChanged(int from, int to) {
        synchronized (mLock) {
            // The state is stored before any listener runs, so a listener calling getState on this
            // thread sees `to` (the monitor is reentrant).
            mState = to;

            mCallback.onStateChanged(mToken, from, to);
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {
                try {
                    mCallbacks.getBroadcastItem(i).onStateChanged(mToken, from, to);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onStateChanged(Reboot, #%d) failed(%s)." ,i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onRequested(boolean autoAcceptsRemoteControlAfterReboot, int mode) {
        synchronized (mLock) {
            // Requests and readiness only pass through; neither the handle nor the stored state
            // changes here.
            mCallback.onRequested(mToken, autoAcceptsRemoteControlAfterReboot, mode);
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {
                try {
                    mCallbacks.getBroadcastItem(i).onRequested(mToken, autoAcceptsRemoteControlAfterReboot, mode);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onRequested(Reboot, #%d) failed(%s)." ,i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onReadyToReboot(boolean autoAcceptsRemoteControlAfterReboot, int mode) {
        synchronized (mLock) {
            mCallback.onReadyToReboot(mToken, autoAcceptsRemoteControlAfterReboot, mode);
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {
                try {
                    mCallbacks.getBroadcastItem(i).onReadyToReboot(mToken, autoAcceptsRemoteControlAfterReboot, mode);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onReadyToReboot(Reboot, #%d) failed(%s)." ,i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }
}
