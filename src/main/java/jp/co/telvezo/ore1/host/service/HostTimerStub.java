package jp.co.telvezo.ore1.host.service;

import android.os.RemoteCallbackList;

import jp.co.telvezo.orcp1.host.Timer;

/**
 * Relays the events of the session timer to one local listener and then to the remote listeners,
 * tagging each with the token given at construction.
 */
public class HostTimerStub extends IHostTimer.Stub implements Timer.ICallback {

    private static final String TAG = "HostTimerStub";

    public interface ICallback {
        void onCreate(int token);
        void onDestroy(int token);
        void onVisibleChanged(int token, boolean visibled);
        void onUpdated(int token, int elapsedSeconds);
        void onNotifyEvent(int token, int event);
    }

    private final int mToken;
    private final ICallback mCallback;
    private final RemoteCallbackList<IHostTimerCallback> mCallbacks = new RemoteCallbackList<>();

    public HostTimerStub(int token, ICallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must be not null.");
        }
        mToken = token;
        mCallback = callback;
    }

    @Override
    public boolean registerCallback(IHostTimerCallback callback) {
        return mCallbacks.register(callback);
    }

    @Override
    public boolean unregisterCallback(IHostTimerCallback callback) {
        return mCallbacks.unregister(callback);
    }

    @Override
    public void onCreate(Timer timer) {
        mCallback.onCreate(mToken);
        RemoteBroadcast.send(mCallbacks, TAG, "onCreate", c -> c.onCreate(mToken));
    }

    @Override
    public void onDestroy() {
        mCallback.onDestroy(mToken);
        RemoteBroadcast.send(mCallbacks, TAG, "onDestroy", c -> c.onDestroy(mToken));
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        mCallback.onVisibleChanged(mToken, visible);
        RemoteBroadcast.send(mCallbacks, TAG, "onVisibleChanged", c -> c.onVisibleChanged(mToken, visible));
    }

    @Override
    public void onUpdated(int elapsedSeconds) {
        mCallback.onUpdated(mToken, elapsedSeconds);
        RemoteBroadcast.send(mCallbacks, TAG, "onUpdated", c -> c.onUpdated(mToken, elapsedSeconds));
    }

    @Override
    public void onNotifyEvent(int event) {
        mCallback.onNotifyEvent(mToken, event);
        RemoteBroadcast.send(mCallbacks, TAG, "onNotifyEvent", c -> c.onNotifyEvent(mToken, event));
    }
}
