package jp.co.telvezo.ore1.host.service;

import android.os.RemoteCallbackList;
import android.util.SparseIntArray;

import jp.co.telvezo.ore1.host.Host;

/**
 * Relays the events of one host session to the local listener and to the remote listeners,
 * tagging each with the session's token. It is the Host.ICallback that the session's HostBuilder
 * is created with.
 */
public class HostSessionStub implements Host.ICallback {

    private static final String TAG = "HostSessionStub";

    public interface ICallback {
        /**
         * Called before the host is built; each entry is pushed as a desktop default parameter.
         */
        void onSetupDesktopDefaultUint32Params(SparseIntArray defaultParams);
        void onCreate(int token);
        void onDestroy(int token);
        void onStateChanged(int token, int prev, int current);
        void onScheme(int token, int scheme);
        void onUpdateChunkThroughput(int token, int sumMillis, int sumBytes, int lastMillis, int lastBytes);
    }

    private final int mToken;
    private final ICallback mCallback;
    private final RemoteCallbackList<IHostSessionCallback> mCallbacks = new RemoteCallbackList<>();

    public HostSessionStub(int token, ICallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must be not null.");
        }
        mToken = token;
        mCallback = callback;
    }

    public boolean registerCallback(IHostSessionCallback callback) {
        return mCallbacks.register(callback);
    }

    public boolean unregisterCallback(IHostSessionCallback callback) {
        return mCallbacks.unregister(callback);
    }

    @Override
    public void onCreate() {
        mCallback.onCreate(mToken);
        RemoteBroadcast.send(mCallbacks, TAG, "onCreate", c -> c.onCreate(mToken));
    }

    @Override
    public void onDestroy() {
        mCallback.onDestroy(mToken);
        RemoteBroadcast.send(mCallbacks, TAG, "onDestroy", c -> c.onDestroy(mToken));
    }

    @Override
    public void onStateChanged(int prev, int next) {
        mCallback.onStateChanged(mToken, prev, next);
        RemoteBroadcast.send(mCallbacks, TAG, "onStateChanged", c -> c.onStateChanged(mToken, prev, next));
    }

    @Override
    public void onScheme(int scheme) {
        mCallback.onScheme(mToken, scheme);
        RemoteBroadcast.send(mCallbacks, TAG, "onScheme", c -> c.onScheme(mToken, scheme));
    }

    @Override
    public void onUpdateChunkThroughput(int sumMillis, int sumBytes, int lastMillis, int lastBytes) {
        mCallback.onUpdateChunkThroughput(mToken, sumMillis, sumBytes, lastMillis, lastBytes);
        RemoteBroadcast.send(mCallbacks, TAG, "onUpdateChunkThroughput",
                c -> c.onUpdateChunkThroughput(mToken, sumMillis, sumBytes, lastMillis, lastBytes));
    }
}
