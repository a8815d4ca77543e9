/*
 * Relays events from a Point session to a local listener and to remote IHostPointCallback clients,
 * each event tagged with the stub's token. Lifecycle, state, start and stop events go first to the
 * local ICallback outside the lock. They are then broadcast under mLock to each registered client,
 * and a RemoteException from one client is logged and skipped. onShow, onHide and onMove reach
 * only the local listener.
 */
package jp.co.telvezo.ore1.host.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import jp.co.telvezo.orcp1.host.Point;

public class HostPointStub extends IHostPoint.Stub implements Point.ICallback {

  private static final String TAG = "HostPointStub";

  private final Object mLock = new Object();

  private final int mToken;

  private final ICallback mCallback;

  /**
   * Remote clients are registered and removed under mLock, so registration never overlaps a
   * broadcast.
   */
  private final RemoteCallbackList<IHostPointCallback> mCallbacks;

  /**
   * -1 (no state) after create and destroy; otherwise the state last given to onStateChanged.
   */
  private int mState = -1;

  /**
   * The token is fixed for the life of the stub and passed as the first argument of every listener
   * call.
   */
  public HostPointStub(int token, ICallback callback) {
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
  public boolean registerCallback(IHostPointCallback callback) throws RemoteException {
    synchronized (mLock) {
      return mCallbacks.register(callback);
    }
  }

  @Override
  public boolean unregisterCallback(IHostPointCallback callback) throws RemoteException {
    synchronized (mLock) {
      return mCallbacks.unregister(callback);
    }
  }

  @Override
  public void onCreate(Point handle) {
    Log.d(TAG, "onCreate(Point)");
    // The local listener hears of creation before remote clients do and before mState is reset. A
    // getState call during that callback may still return the old state.
    mCallback.onCreate(mToken);
    synchronized (mLock) {
      mState = -1;
      // beginBroadcast returns the client count at this moment. It must be balanced by
      // finishBroadcast before another broadcast can begin.
      final int n = mCallbacks.beginBroadcast();
      for (int i = 0; i < n; i++) {
        try {
          mCallbacks.getBroadcastItem(i).onCreate(mToken);
        } catch (RemoteException e) {
          Log.e(TAG, String.format("onCreate(Point, #%d) failed(%s).", i, e.toString()));
        }
      }
      mCallbacks.finishBroadcast();
    }
  }

  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy(Point)");
    // As with creation, the local listener is told before mState returns to -1 and before remote
    // clients hear of it.
    mCallback.onDestroy(mToken);
    synchronized (mLock) {
      mState = -1;
      final int n = mCallbacks.beginBroadcast();
      for (int i = 0; i < n; i++) {
        try {
          mCallbacks.getBroadcastItem(i).onDestroy(mToken);
        } catch (RemoteException e) {
          Log.e(TAG, String.format("onDestroy(Point, #%d) failed(%s).", i, e.toString()));
        }
      }
      mCallbacks.finishBroadcast();
    }
  }

  @Override
  public void onStateChanged(int prevState, int currState) {
    Log.d(TAG, String.format("onStateChanged(Point, %d -> %d)", prevState, currState));
    // For a change 0 -> 3, listeners receive both values, but mState keeps only 3.
    mCallback.onStateChanged(mToken, prevState, currState);
    synchronized (mLock) {
      mState = currState;
      final int n = mCallbacks.beginBroadcast();
      for (int i = 0; i < n; i++) {
        try {
          mCallbacks.getBroadcastItem(i).onStateChanged(mToken, prevState, currState);
        } catch (RemoteException e) {
          Log.e(TAG, String.format("onStateChanged(Point, #%d) failed(%s).", i, e.toString()));
        }
      }
      mCallbacks.finishBroadcast();
    }
  }

  @Override
  public void onStarted() {
    Log.d(TAG, "onStarted(Point)");
    // Starting and stopping are notified but do not touch mState.
    mCallback.onStarted(mToken);
    synchronized (mLock) {
      final int n = mCallbacks.beginBroadcast();
      for (int i = 0; i < n; i++) {
        try {
          mCallbacks.getBroadcastItem(i).onStarted(mToken);
        } catch (RemoteException e) {
          Log.e(TAG, String.format("onStarted(Point, #%d) failed(%s).", i, e.toString()));
        }
      }
      mCallbacks.finishBroadcast();
    }
  }

  @Override
  public void onStopped() {
    Log.d(TAG, "onStopped(Point)");
    mCallback.onStopped(mToken);
    synchronized (mLock) {
      final int n = mCallbacks.beginBroadcast();
      for (int i = 0; i < n; i++) {
        try {
          mCallbacks.getBroadcastItem(i).onStopped(mToken);
        } catch (RemoteException e) {
          Log.e(TAG, String.format("onStopped(Point, #%d) failed(%s).", i, e.toString()));
        }
      }
      mCallbacks.finishBroadcast();
    }
  }

  @Override
  public void onShow(int form, int x, int y) {
    Log.d(TAG, String.format("onShow(Point, %d, %d, %d)", form, x, y));
    // Form and coordinates pass through unchanged; nothing here checks their range.
    mCallback.onShow(mToken, form, x, y);
  }

  @Override
  public void onHide() {
    Log.d(TAG, "onHide");
    mCallback.onHide(mToken);
  }

  @Override
  public void onMove(int x, int y) {
    Log.d(TAG, String.format("onMove(Point, %d, %d)", x, y));
    mCallback.onMove(mToken, x, y);
  }

  public interface ICallback {
    void onCreate(int token);
    void onDestroy(int token);
    void onStateChanged(int token, int prevState, int currState);
    void onStarted(int token);
    void onStopped(int token);
    void onShow(int token, int form, int x, int y);
    void onHide(int token);
    void onMove(int token, int x, int y);
  }
}
