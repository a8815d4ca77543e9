package jp.co.telvezo.ore1.host.service;

import android.os.RemoteCallbackList;

import jp.co.telvezo.orcp1.host.UrlPush;

/**
 * Relays the URLs the peer pushes to one local listener and then to the remote listeners, tagging
 * each with the token given at construction.
 */
public class HostUrlPushStub extends IHostUrlPush.Stub implements UrlPush.ICallback {

    private static final String TAG = "HostUrlPushStub";

    public interface ICallback {
        void onCreate(int token);
        void onDestroy(int token);
        void onPush(int token, String url);
    }

    private final int mToken;
    private final ICallback mCallback;
    private final RemoteCallbackList<IHostUrlPushCallback> mCallbacks = new RemoteCallbackList<>();

    public HostUrlPushStub(int token, ICallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must be not null.");
        }
        mToken = token;
        mCallback = callback;
    }

    @Override
    public boolean registerCallback(IHostUrlPushCallback callback) {
        return mCallbacks.register(callback);
    }

    @Override
    public boolean unregisterCallback(IHostUrlPushCallback callback) {
        return mCallbacks.unregister(callback);
    }

    @Override
    public void onCreate(UrlPush urlPush) {
        mCallback.onCreate(mToken);
        RemoteBroadcast.send(mCallbacks, TAG, "onCreate", c -> c.onCreate(mToken));
    }

    @Override
    public void onDestroy() {
        mCallback.onDestroy(mToken);
        RemoteBroadcast.send(mCallbacks, TAG, "onDestroy", c -> c.onDestroy(mToken));
    }

    @Override
    public void onPush(String url) {
        mCallback.onPush(mToken, url);
        RemoteBroadcast.send(mCallbacks, TAG, "onPush", c -> c.onPush(mToken, url));
    }
}
