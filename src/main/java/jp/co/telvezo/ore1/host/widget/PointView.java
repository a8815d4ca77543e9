/*
 * Shows one of several views as a marker at a point, through a Handler. show, move and hide only
 * record the wanted form, position and visibility under mLock and set mNeedsUpdate; the update
 * task, begun by start, applies the latest state to the container once per interval and reposts
 * itself until stop. stop posts a task that removes every view and ends the loop. A form is an
 * index into the views array, and only the view for the current form is kept in the container.
 */
package jp.co.telvezo.ore1.host.widget;

import android.os.Handler;
import android.view.View;

public class PointView implements IPointView {
  /**
   * Intervals must lie in 1..1000 ms; the default, 40 ms, gives about 25 updates a second.
   */
  public static final long UPDATE_INTERVAL_MILLIS_MAXIMUM = 1000L;
  public static final long UPDATE_INTERVAL_MILLIS_DEFAULT = 40L;
  public PointView(PointViewContainer container, View[] views, Handler handler,
      long updateIntervalMillis) {
    if (null == container) {
      throw new IllegalArgumentException("container must be not null.");
    }
    verifyViews(views);
    if (null == handler) {
      throw new IllegalArgumentException("handler must be not null.");
    }
    if (updateIntervalMillis <= 0) {
      throw new IllegalArgumentException("updateIntervalMillis must be positive value.");
    }
    if (updateIntervalMillis > UPDATE_INTERVAL_MILLIS_MAXIMUM) {
      throw new IllegalArgumentException("updateIntervalMillis is too big.");
    }
    mContainer = container;
    mViews = views;
    mHandler = handler;
    mUpdateIntervalMillis = updateIntervalMillis;
  }
  public PointView(PointViewContainer container, View[] views, Handler handler) {
    this(container, views, handler, UPDATE_INTERVAL_MILLIS_DEFAULT);
  }
  public boolean start() {
    // Already running: reports success without posting a second loop.
    if (mHasStarted) {
      return true;
    } else {
      mHasStarted = true;
      return mHandler.post(mUpdateHandler);
    }
  }
  public boolean stop() {
    if (!mHasStarted) {
      return false;
    } else {
      // If the hide cannot be posted, the view stays started and false is returned.
      if (!mHandler.post(mHideHandler)) {
        return false;
      } else {
        synchronized (mLock) {
          mHasStarted = false;
          mVisibled = false;
        }
        mHandler.removeCallbacks(mUpdateHandler);
        return true;
      }
    }
  }
  public boolean show(int form, int x, int y) {
    if (form < 0) {
      return false;
    } else if (form >= mViews.length) {
      return false;
    } else {
      synchronized (mLock) {
        // A repeat of the shown form and point is dropped, so show(1, 10, 20) twice returns true,
        // then false.
        if (!shouldUpdate(form, x, y)) {
          return false;
        } else {
          mNeedsUpdate = true;
          mVisibled = true;
          mForm = form;
          mX = x;
          mY = y;
          return true;
        }
      }
    }
  }
  public boolean hide() {
    synchronized (mLock) {
      if (!mVisibled) {
        return false;
      } else {
        mNeedsUpdate = true;
        mVisibled = false;
        return true;
      }
    }
  }
  public boolean move(int x, int y) {
    synchronized (mLock) {
      // Moving a hidden marker is ignored; the form stays the one last shown.
      if (!mVisibled) {
        return false;
      } else {
        mNeedsUpdate = true;
        mX = x;
        mY = y;
        return true;
      }
    }
  }
  /**
   * Runs on the handler thread and reposts itself each time until stop.
   */
  private final Runnable mUpdateHandler = new Runnable() {
    public void run() {
      synchronized (mLock) {
        if (mNeedsUpdate) {
          mNeedsUpdate = false;
          if (mVisibled) {
            showImpl();
          } else {
            hideImpl();
          }
        }
        // Not after a stop on another thread, which may have come while this ran.
        if (mHasStarted) {
          mHandler.postDelayed(mUpdateHandler, mUpdateIntervalMillis);
        }
      }
    }
  };
  private final Runnable mHideHandler = new Runnable() {
    public void run() {
      hideImpl();
    }
  };
  private void showImpl() {
    View view = mViews[mForm];
    // On a form change the old view leaves the container before the new one is placed.
    if (view != mViewActive) {
      if (null != mViewActive) {
        mContainer.removeView(mViewActive);
      }
    }
    if (mContainer.viewIsAdded(view)) {
      mContainer.moveView(view, mX, mY);
    } else {
      mContainer.addView(view, mX, mY);
    }
    mViewActive = view;
  }
  private void hideImpl() {
    // Removes all views, not just the active one, so none of them stays in the container.
    for (View view : mViews) {
      mContainer.removeView(view);
    }
    mViewActive = null;
  }
  private boolean shouldUpdate(int form, int x, int y) {
    // A hidden marker always needs an update, which is why the initial -1 form and point are never
    // compared.
    if (!mVisibled) {
      return true;
    }
    if (form != mForm) {
      return true;
    }
    if (x != mX) {
      return true;
    }
    if (y != mY) {
      return true;
    }
    return false;
  }
  private void verifyViews(View[] views) {
    if (null == views) {
      throw new IllegalArgumentException("views is null.");
    } else if (views.length <= 0) {
      throw new IllegalArgumentException("views is empty.");
    } else {
      for (View view : views) {
        if (view == null) {
          throw new IllegalArgumentException("views contains null.");
        }
      }
    }
  }
  private final PointViewContainer mContainer;
  private final View[] mViews;
  private final Handler mHandler;
  private final long mUpdateIntervalMillis;
  private final Object mLock = new Object();
  private boolean mHasStarted = false;
  /**
   * Set by show, move and hide; cleared by the update task once it has applied the change.
   */
  private boolean mNeedsUpdate = false;
  private boolean mVisibled = false;
  private int mForm = -1;
  private int mX = -1;
  private int mY = -1;
  private View mViewActive = null;
}
