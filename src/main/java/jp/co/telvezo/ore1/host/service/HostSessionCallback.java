/*
 * Session callback binder whose every method does nothing, so a subclass overrides just the events
 * it needs and ignores the rest, including throughput updates.
 */
package jp.co.telvezo.ore1.host.service;

import android.os.RemoteException;

public class HostSessionCallback extends IHostSessionCallback.Stub {
    @Override
    public void onCreate(int token) throws RemoteException {
    }

    @Override
    public void onDestroy(int token) throws RemoteException {
    }

    @Override
    public void onStateChanged(int token, int from, int to)
            throws RemoteException {
    }

    @Override
    public void onScheme(int token, int scheme) throws
            RemoteException {
    }

    @Override
    public void onUpdateChunkThroughput(int token, int sumMillis, int sumBytes,
            int lastMillis, int lastBytes)
            throws RemoteException {
    }
}
