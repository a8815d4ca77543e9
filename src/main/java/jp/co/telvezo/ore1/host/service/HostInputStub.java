/*
 * Bridges an Input session to a local listener and to remote IHostInputCallback clients. onCreate
 * stores the Input handle and applies the accept and touch settings from Param. Until onDestroy
 * clears the handle, the control calls (accept, deny, abort, resume, auto-accept) forward to it;
 * with no handle they return false. Lifecycle and state changes go to both the remote clients and
 * the local ICallback. Mouse and touch events go only to the local ICallback, and keyboard, wheel,
 * Ctrl-Alt-Del and clipboard events are dropped.
 */
package jp.co.telvezo.ore1.host.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.view.WindowManager;

import jp.co.telvezo.orcp1.host.Input;

public class HostInputStub
    extends IHostInput.Stub
    implements Input.ICallback {

  private static final String TAG = "HostInputStub";

  private final Object mLock = new Object();

  private final int mToken;

  private final ICallback mCallback;

  private final RemoteCallbackList<IHostInputCallback> mCallbacks;

  /**
   * Settings pushed to each new handle in onCreate; the three-argument constructor uses a default
   * Param.
   */
  private final Input.Param mParam;

  /**
   * Last state given to onStateChanged, or -1 when there is no handle or one has just been
   * created.
   */
  private int mState = -1;

  /**
   * Set in onCreate and cleared in onDestroy; while it is null the control calls below do nothing
   * and return false.
   */
  private Input mHandle = null;

  public HostInputStub(
      int token,
      ICallback callback,
      WindowManager windowManager,
      Input.Param param) {
    super();
    if (callback == null) {
      throw new NullPointerException("callback must be not null.");
    }
    if (windowManager == null) {
      throw new NullPointerException("windowManager must be not null.");
    }
    if (param == null) {
      throw new NullPointerException("param must be not null.");
    }
    mToken = token;
    mCallback = callback;
    mCallbacks = new RemoteCallbackList<>();
    mParam = param;
  }

  public HostInputStub(
      int token,
      ICallback callback,
      WindowManager windowManager) {
    this(token, callback, windowManager, new Input.Param());
  }

  @Override
  public int getState() throws RemoteException {
    synchronized (mLock) {
      return mState;
    }
  }

  @Override
  public boolean registerCallback(IHostInputCallback callback) throws RemoteException {
    synchronized (mLock) {
      return mCallbacks.register(callback);
    }
  }

  @Override
  public boolean unregisterCallback(IHostInputCallback callback) throws RemoteException {
    synchronized (mLock) {
      return mCallbacks.unregister(callback);
    }
  }

  @Override
  public boolean enableAcceptAutomatically(boolean enable) throws RemoteException {
    synchronized (mLock) {
      // Before onCreate or after onDestroy there is no session, so the request is refused with
      // false rather than thrown.
      if (mHandle == null) {
        return false;
      }
      return mHandle.enableAcceptAutomatically(enable);
    }
  }

  @Override
  public boolean accept() throws RemoteException {
    synchronized (mLock) {
      if (mHandle == null) {
        return false;
      }
      return mHandle.accept();
    }
  }

  @Override
  public boolean deny() throws RemoteException {
    synchronized (mLock) {
      if (mHandle == null) {
        return false;
      }
      return mHandle.deny();
    }
  }

  @Override
  public boolean abort() throws RemoteException {
    synchronized (mLock) {
      if (mHandle == null) {
        return false;
      }
      return mHandle.abort();
    }
  }

  @Override
  public boolean resume() throws RemoteException {
    synchronized (mLock) {
      if (mHandle == null) {
        return false;
      }
      return mHandle.resume();
    }
  }

  @Override
  public void onCreate(Input handle) {
    Log.d(TAG, "onCreate(Input)");
    synchronized (mLock) {
      mHandle = handle;
      // A new handle starts with no known state; the -1 is broadcast below so clients see the
      // reset.
      mState = -1;
      // 受信設定を通知する.
      mHandle.enableAcceptAutomatically(mParam.acceptAutomaticallyEnabled);
      mHandle.enableTouch(mParam.touchEnabled);
      // 作成を通知する.
      mCallback.onCreate(mToken);
      final int n = mCallbacks.beginBroadcast();
      for (int i = 0; i < n; i++) {
        try {
          mCallbacks.getBroadcastItem(i).onCreate(mToken);
        } catch (RemoteException e) {
          Log.e(TAG, String.format("onCreate(Input, #%d) failed(%s).", i, e.toString()));
        }
      }
      // The create broadcast is closed before the state notice because onStateChanged begins its
      // own broadcast, and RemoteCallbackList rejects a second beginBroadcast while one is open.
      // The nested synchronized block is allowed because Java locks are reentrant.
      mCallbacks.finishBroadcast();
      // 状態が変化したことを通知する.
      onStateChanged(mState);
    }
  }

  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy(Input)");
    synchronized (mLock) {
      // Once the handle is cleared, later control calls return false. Clients then receive the -1
      // state before the destroy notice.
      mHandle = null;
      mState = -1;
      // 状態が変化したことを通知する.
      onStateChanged(mState);
      // 廃棄を通知する.
      mCallback.onDestroy(mToken);
      final int n = mCallbacks.beginBroadcast();
      for (int i = 0; i < n; i++) {
        try {
          mCallbacks.getBroadcastItem(i).onDestroy(mToken);
        } catch (RemoteException e) {
          Log.e(TAG, String.format("onDestroy(Input, #%d) failed(%s).", i, e.toString()));
        }
      }
      mCallbacks.finishBroadcast();
    }
  }

  @Override
  public void onStateChanged(int state) {
    synchronized (mLock) {
      // Unlike the other events here, remote clients hear of the change before the local listener
      // does.
      mState = state;
      final int n = mCallbacks.beginBroadcast();
      for (int i = 0; i < n; i++) {
        try {
          mCallbacks.getBroadcastItem(i).onStateChanged(mToken, state);
        } catch (RemoteException e) {
          Log.e(TAG, String.format("onStateChanged(Input, #%d) failed(%s).", i, e.toString()));
        }
      }
      mCallbacks.finishBroadcast();
      // 状態が変化したことを通知する.
      mCallback.onStateChanged(mToken, state);
    }
  }

  @Override
  public void onMouseEvent(int flags, int buttons, int x, int y) {
    // Pointer and touch events below reach only the local listener and take no lock, so nothing
    // orders them against the lifecycle notices.
    mCallback.onMouseEvent(mToken, flags, x, y);
  }

  @Override
  public void onKeyboardEvent(boolean down, int code) {
    // Ignore
  }

  @Override
  public void onWheelEvent(int distance){
    // Ignore
  }

  @Override
  public void onCtrlAltDelEvent() {
    // Ignore
  }

  @Override
  public void onClipboardTextEvent(int codePage, byte[] source){
    // Ignore
  }

  @Override
  public void onTouchEventStarted(int flags, int width, int height) {
    mCallback.onTouchEventStarted(mToken, flags, width, height);
  }

  @Override
  public void onTouchEventProgress(int id, int x, int y) {
    mCallback.onTouchEventProgress(mToken, id, x, y);
  }

  @Override
  public void onTouchEventFinished() {
    mCallback.onTouchEventFinished(mToken);
  }

  public interface ICallback {
    void onCreate(int token);
    void onDestroy(int token);
    void onStateChanged(int token, int state);
    void onMouseEvent(int token, int flags, int x, int y);
    void onTouchEventStarted(int token, int flags, int width, int height);
    void onTouchEventProgress(int token, int id, int x, int y);
    void onTouchEventFinished(int token);
  }
}
