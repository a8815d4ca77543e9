/*
 * Relays events from a Paint session to a local listener and to remote IHostPaintCallback clients,
 * each event tagged with the stub's token. Create, destroy, state change, start and stop go first
 * to the local ICallback outside the lock. They are then broadcast under mLock to every registered
 * client. Press, move, release and clear reach only the local listener, and the Paint handle
 * passed to onCreate is not kept.
 */
package jp.co.telvezo.ore1.host.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import jp.co.telvezo.orcp1.host.Paint;

public class HostPaintStub extends IHostPaint.Stub implements Paint.ICallback {

  private static final String TAG = "HostPaintStub";

  private final Object mLock = new Object();
  private final int mToken;
  private final ICallback mCallback;
  /**
   * Remote clients. An entry is removed when its process dies, and beginBroadcast and
   * finishBroadcast calls must not overlap, which mLock ensures across threads.
   */
  private final RemoteCallbackList<IHostPaintCallback> mCallbacks;

  /**
   * -1 (no state) after create and destroy; otherwise the state last given to onStateChanged.
   */
  private int mState = -1;

  public HostPaintStub(int token, ICallback callback) {
    super();
    if (callback == null) {
      throw new NullPointerException("callback must be not null.");
    }
    mToken = token;
    mCallback = callback;
    mCallbacks = new RemoteCallbackList<>();
  }

  @Override
  public int getState() throws RemoteException {
    synchronized (mLock) {
      return mState;
    }
  }

  @Override
  public boolean registerCallback(IHostPaintCallback callback) throws RemoteException {
    // Returns what RemoteCallbackList.register returns: false when the client cannot be added, for
    // example because its process has already died.
    synchronized (mLock) {
      return mCallbacks.register(callback);
    }
  }

  @Override
  public boolean unregisterCallback(IHostPaintCallback callback) throws RemoteException {
    synchronized (mLock) {
      return mCallbacks.unregister(callback);
    }
  }

  @Override
  public void onCreate(Paint handle) {
    Log.d(TAG, "onCreate(Paint)");
    // The local listener is called before the lock is taken, so it can run at the same time as a
    // register call or another event's broadcast.
    mCallback.onCreate(mToken);
    synchronized (mLock) {
      mState = -1;
      final int n = mCallbacks.beginBroadcast();
      // If a client throws RemoteException, say #1 of three, it is logged by its index and clients
      // #0 and #2 are still notified.
      for (int i = 0; i < n; i++) {
        try {
          mCallbacks.getBroadcastItem(i).onCreate(mToken);
        } catch (RemoteException e) {
          Log.e(TAG, String.format("onCreate(Paint, #%d) failed(%s).", i, e.toString()));
        }
      }
      mCallbacks.finishBroadcast();
    }
  }

  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy(Paint)");
    mCallback.onDestroy(mToken);
    synchronized (mLock) {
      mState = -1;
      final int n = mCallbacks.beginBroadcast();
      for (int i = 0; i < n; i++) {
        try {
          mCallbacks.getBroadcastItem(i).onDestroy(mToken);
        } catch (RemoteException e) {
          Log.e(TAG, String.format("onDestroy(Paint, #%d) failed(%s).", i, e.toString()));
        }
      }
      mCallbacks.finishBroadcast();
    }
  }

  @Override
  public void onStateChanged(int prevState, int currState) {
    Log.d(TAG, String.format("onStateChanged(Paint, %d -> %d)", prevState, currState));
    mCallback.onStateChanged(mToken, prevState, currState);
    synchronized (mLock) {
      // Only currState is kept, while prevState is passed to listeners as given. After a 1 -> 2
      // change, getState returns 2.
      mState = currState;
      final int n = mCallbacks.beginBroadcast();
      for (int i = 0; i < n; i++) {
        try {
          mCallbacks.getBroadcastItem(i).onStateChanged(mToken, prevState, currState);
        } catch (RemoteException e) {
          Log.e(TAG, String.format("onStateChanged(Paint, #%d) failed(%s).", i, e.toString()));
        }
      }
      mCallbacks.finishBroadcast();
    }
  }

  @Override
  public void onStarted() {
    Log.d(TAG, "onStarted(Paint)");
    mCallback.onStarted(mToken);
    synchronized (mLock) {
      final int n = mCallbacks.beginBroadcast();
      for (int i = 0; i < n; i++) {
        try {
          mCallbacks.getBroadcastItem(i).onStarted(mToken);
        } catch (RemoteException e) {
          Log.e(TAG, String.format("onStarted(Paint, #%d) failed(%s).", i, e.toString()));
        }
      }
      mCallbacks.finishBroadcast();
    }
  }

  @Override
  public void onStopped() {
    Log.d(TAG, "onStopped(Paint)");
    mCallback.onStopped(mToken);
    synchronized (mLock) {
      final int n = mCallbacks.beginBroadcast();
      for (int i = 0; i < n; i++) {
        try {
          mCallbacks.getBroadcastItem(i).onStopped(mToken);
        } catch (RemoteException e) {
          Log.e(TAG, String.format("onStopped(Paint, #%d) failed(%s).", i, e.toString()));
        }
      }
      mCallbacks.finishBroadcast();
    }
  }

  @Override
  public void onPress(int x, int y) {
    // Drawing events are logged and passed to the local listener only; remote clients never
    // receive them.
    Log.d(TAG, String.format("onPress(Paint, %d, %d)", x, y));
    mCallback.onPress(mToken, x, y);
  }

  @Override
  public void onMove(int x, int y) {
    Log.d(TAG, String.format("onMove(Paint, %d, %d)", x, y));
    mCallback.onMove(mToken, x, y);
  }

  @Override
  public void onRelease(int x, int y) {
    Log.d(TAG, String.format("onRelease(Paint, %d, %d)", x, y));
    mCallback.onRelease(mToken, x, y);
  }

  @Override
  public void onClear() {
    Log.d(TAG, "onClear(Paint)");
    mCallback.onClear(mToken);
  }

  public interface ICallback {
    void onCreate(int token);
    void onDestroy(int token);
    void onStateChanged(int token, int prevState, int currState);
    void onStarted(int token);
    void onStopped(int token);
    void onPress(int token, int x, int y);
    void onMove(int token, int x, int y);
    void onRelease(int token, int x, int y);
    void onClear(int token);
  }
}
