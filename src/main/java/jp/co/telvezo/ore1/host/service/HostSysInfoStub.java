package jp.co.telvezo.ore1.host.service;

import android.os.RemoteCallbackList;

import jp.co.telvezo.orcp1.host.SysInfo;

/**
 * Relays the events of a system info channel to one local listener and then to the remote
 * listeners, tagging each with the token given at construction. The items themselves come from
 * the SysInfo.IProvider enabled beside it.
 */
public class HostSysInfoStub extends IHostSysInfo.Stub implements SysInfo.ICallback {

    private static final String TAG = "HostSysInfoStub";

    public interface ICallback {
        void onCreate(int token);
        void onDestroy(int token);
        void onStateChanged(int token, int prev, int current);
    }

    private final int mToken;
    private final ICallback mCallback;
    private final RemoteCallbackList<IHostSysInfoCallback> mCallbacks = new RemoteCallbackList<>();

    public HostSysInfoStub(int token, ICallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must be not null.");
        }
        mToken = token;
        mCallback = callback;
    }

    @Override
    public boolean registerCallback(IHostSysInfoCallback callback) {
        return mCallbacks.register(callback);
    }

    @Override
    public boolean unregisterCallback(IHostSysInfoCallback callback) {
        return mCallbacks.unregister(callback);
    }

    @Override
    public void onCreate(SysInfo sysInfo) {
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
}
