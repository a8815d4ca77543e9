package jp.co.telvezo.ore1.host.service;

import android.os.RemoteCallbackList;

import jp.co.telvezo.orcp1.host.Textchat;

/**
 * Relays the events of a text chat channel to one local listener and then to the remote
 * listeners, tagging each with the token given at construction.
 */
public class HostTextchatStub extends IHostTextchat.Stub implements Textchat.ICallback {

    private static final String TAG = "HostTextchatStub";

    public interface ICallback {
        void onCreate(int token);
        void onDestroy(int token);
        void onStateChanged(int token, int prev, int current);
        void onMessage(int token, String utf8message);
    }

    private final int mToken;
    private final ICallback mCallback;
    private final RemoteCallbackList<IHostTextchatCallback> mCallbacks = new RemoteCallbackList<>();

    public HostTextchatStub(int token, ICallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must be not null.");
        }
        mToken = token;
        mCallback = callback;
    }

    @Override
    public boolean registerCallback(IHostTextchatCallback callback) {
        return mCallbacks.register(callback);
    }

    @Override
    public boolean unregisterCallback(IHostTextchatCallback callback) {
        return mCallbacks.unregister(callback);
    }

    @Override
    public void onCreate(Textchat textchat) {
        mCallback.onCreate(mToken);
        RemoteBroadcast.send(mCallbacks, TAG, "onCreate", c -> c.onCreate(mToken));
    }

    @Override
    public void onDestroy() {
        mCallback.onDestroy(mToken);
        RemoteBroadcast.send(mCallbacks, TAG, "onDestroy", c -> c.onDestroy(mToken));
    }

    @Override
    public void onStateChanged(int prev, int current) {
        mCallback.onStateChanged(mToken, prev, current);
        RemoteBroadcast.send(mCallbacks, TAG, "onStateChanged", c -> c.onStateChanged(mToken, prev, current));
    }

    @Override
    public void onMessage(String message) {
        mCallback.onMessage(mToken, message);
        RemoteBroadcast.send(mCallbacks, TAG, "onMessage", c -> c.onMessage(mToken, message));
    }
}
