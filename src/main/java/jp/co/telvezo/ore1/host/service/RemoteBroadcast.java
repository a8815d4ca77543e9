package jp.co.telvezo.ore1.host.service;

import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

/**
 * Sends one event to every remote listener of a stub.
 */
final class RemoteBroadcast {

    interface IEvent<T> {
        void to(T callback) throws RemoteException;
    }

    private RemoteBroadcast() {
    }

    /**
     * Serialized on the list, because a RemoteCallbackList allows one broadcast at a time; a
     * failing listener is logged and the rest still get the event.
     */
    static <T extends IInterface> void send(RemoteCallbackList<T> callbacks, String tag, String event, IEvent<T> e) {
        synchronized (callbacks) {
            final int n = callbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    e.to(callbacks.getBroadcastItem(i));
                } catch (RemoteException ex) {
                    Log.e(tag, String.format("%s(#%d) failed(%s).", event, i, ex.toString()));
                }
            }
            callbacks.finishBroadcast();
        }
    }
}
