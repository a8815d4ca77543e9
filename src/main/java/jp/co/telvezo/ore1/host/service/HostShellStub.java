package jp.co.telvezo.ore1.host.service;

import android.os.RemoteCallbackList;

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

    private final int mToken;
    private final ICallback mCallback;
    private final RemoteCallbackList<IHostShellCallback> mCallbacks = new RemoteCallbackList<>();

    public HostShellStub(int token, ICallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must be not null.");
        }
        mToken = token;
        mCallback = callback;
    }

    @Override
    public boolean registerCallback(IHostShellCallback callback) {
        return mCallbacks.register(callback);
    }

    @Override
    public boolean unregisterCallback(IHostShellCallback callback) {
        return mCallbacks.unregister(callback);
    }

    @Override
    public void onCreate(Shell shell) {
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
    public void onExecute(String commandLine) {
        mCallback.onExecute(mToken, commandLine);
        RemoteBroadcast.send(mCallbacks, TAG, "onExecute", c -> c.onExecute(mToken, commandLine));
    }

    @Override
    public void onProcessOpen(String commandLine) {
        mCallback.onProcessOpen(mToken, commandLine);
        RemoteBroadcast.send(mCallbacks, TAG, "onProcessOpen", c -> c.onProcessOpen(mToken, commandLine));
    }

    @Override
    public void onProcessClose() {
        mCallback.onProcessClose(mToken);
        RemoteBroadcast.send(mCallbacks, TAG, "onProcessClose", c -> c.onProcessClose(mToken));
    }
}
