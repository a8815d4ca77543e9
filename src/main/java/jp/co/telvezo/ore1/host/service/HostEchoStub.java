/*
 * Relays echo events from an Echo source to one local listener and to any number of remote binder
 * clients. Each onEcho or onDone goes first to the local ICallback and is then broadcast to every
 * registered IHostEchoCallback. Every notice carries the token given at construction, so receivers
 * can tell stubs apart. A single lock keeps registration and broadcasts from overlapping.
 */
package jp.co.telvezo.ore1.host.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import jp.co.telvezo.orcp1.common.Echo;

public class HostEchoStub extends IHostEcho.Stub implements Echo.ICallback {

  private static final String TAG = "HostEchoStub";

  private final Object mLock = new Object();
  private final int mToken;
  private final ICallback mCallback;
  /**
   * Remote clients; RemoteCallbackList drops an entry when its process dies, so a broadcast
   * reaches only live registrants.
   */
  private final RemoteCallbackList<IHostEchoCallback> mCallbacks;

  public HostEchoStub(int token, ICallback callback) {
    super();
    if (callback == null) {
      throw new NullPointerException("callback must be not null.");
    }
    mToken = token;
    mCallback = callback;
    mCallbacks = new RemoteCallbackList<>();
  }

  @Override
  public boolean registerCallback(IHostEchoCallback callback) throws RemoteException {
    synchronized (mLock) {
      return mCallbacks.register(callback);
    }
  }

  @Override
  public boolean unregisterCallback(IHostEchoCallback callback) throws RemoteException {
    synchronized (mLock) {
      return mCallbacks.unregister(callback);
    }
  }

  @Override
  public void onEcho() {
    synchronized (mLock) {
      mCallback.onEcho(mToken);
      // beginBroadcast snapshots the list and must be paired with finishBroadcast. A failure on
      // one client is logged with its index, and the loop goes on to the rest.
      final int n = mCallbacks.beginBroadcast();
      for (int i = 0; i < n; i++) {
        try {
          mCallbacks.getBroadcastItem(i).onEcho(mToken);
        } catch (RemoteException e) {
          Log.e(TAG, String.format("onEcho(Echo, #%d) failed(%s).", i, e.toString()));
        }
      }
      mCallbacks.finishBroadcast();
    }
  }

  @Override
  public void onDone(int reason) {
    synchronized (mLock) {
      mCallback.onDone(mToken, reason);
      final int n = mCallbacks.beginBroadcast();
      for (int i = 0; i < n; i++) {
        try {
          mCallbacks.getBroadcastItem(i).onDone(mToken, reason);
        } catch (RemoteException e) {
          Log.e(TAG, String.format("onDone(Echo, #%d) failed(%s).", i, e.toString()));
        }
      }
      mCallbacks.finishBroadcast();
    }
  }

  public interface ICallback {
    void onEcho(int token);
    void onDone(int token, int reason);
  }
}
