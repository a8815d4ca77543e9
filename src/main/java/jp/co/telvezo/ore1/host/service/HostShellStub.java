package jp.co.telvezo.ore1.host.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import jp.co.telvezo.orcp1.host.Shell;

/**
 * Relays the events of a remote shell channel to one local listener and then to the remote
 * listeners, tagging each with the token given at construction. The commands themselves are run by
 * the Shell.IShell enabled beside it.
 */
public class HostShellStub extends IHostShell.Stub implements Shell.ICallback {

    private static final String TAG = "HostShellStub";

    public interface ICallback {
        void onCreate(int token);
        void onDestroy(int token);
        void onStateChanged(int token, int prev, int current);
        void onExecute(int token, String commandLine);
        void onProcessOpen(int token, String commandLine);
        void onProcessClose(int token);
    }

    /**
     * Serializes registration with broadcasts. RemoteCallbackList allows one broadcast at a time,
     * and a second beginBroadcast before finishBroadcast throws.
     */
    private final Object mLock = new Object();
    private final int mToken;
    private final ICallback mCallback;
    private final RemoteCallbackList<IHostShellCallback> mCallbacks = new RemoteCallbackList<>();

    /**
     * callback is required. Every event goes to it first, so a null one is refused here rather
     * than at the first event.
     */
    public HostShellStub(int token, ICallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must be not null.");
        }
        mToken = token;
        mCallback = callback;
    }

    @Override
    public boolean registerCallback(IHostShellCallback callback) {
        synchronized (mLock) {
            // Returns false if the list was killed or the binder is already dead. Registering the
            // same binder again replaces its entry.
            return mCallbacks.register(callback);
        }
    }

    @Override
    public boolean unregisterCallback(IHostShellCallback callback) {
        synchronized (mLock) {
            return mCallbacks.unregister(callback);
        }
    }

    @Override
    public void onCreate(Shell shell) {
        // The local listener is told first, outside the lock. If it throws, the remote listeners
        // are not told.
        mCallback.onCreate(mToken);
        synchronized (mLock) {
            // n is a snapshot, so a listener registered during the loop hears only later events.
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onCreate(mToken);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onCreate(Shell, #%d) failed(%s).", i, e.toString()));
                }
            }
            // Ends the broadcast on every path through the loop, so the next event can begin one.
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onDestroy() {
        mCallback.onDestroy(mToken);
        synchronized (mLock) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onDestroy(mToken);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onDestroy(Shell, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onStateChanged(int prev, int current) {
        mCallback.onStateChanged(mToken, prev, current);
        synchronized (mLock) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onStateChanged(mToken, prev, current);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onStateChanged(Shell, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onExecute(String commandLine) {
        // commandLine is relayed as received, both to the local listener and to each remote one.
        mCallback.onExecute(mToken, commandLine);
        synchronized (mLock) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onExecute(mToken, commandLine);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onExecute(Shell, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onProcessOpen(String commandLine) {
        mCallback.onProcessOpen(mToken, commandLine);
        synchronized (mLock) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onProcessOpen(mToken, commandLine);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onProcessOpen(Shell, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onProcessClose() {
        mCallback.onProcessClose(mToken);
        synchronized (mLock) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onProcessClose(mToken);
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("onProcessClose(Shell, #%d) failed(%s).", i, e.toString()));
                }
            }
            mCallbacks.finishBroadcast();
        }
    }
}
