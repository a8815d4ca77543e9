/*
 * Draws an IPaintViewCanvas inside a view that attach adds to a ViewGroup and detach removes.
 * While attached, a task runs every update interval and invalidates the view only when the canvas
 * is dirty, clearing the flag afterwards. Each onDraw passes the canvas a matrix for how far the
 * view has moved on screen since the last recorded place.
 */
package jp.co.telvezo.ore1.host.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

public class PaintView extends View {
  public PaintView(Context context, IPaintViewCanvas canvas, long updateIntervalMillis) {
    super(context);
    if (null == canvas) {
      throw new IllegalArgumentException("canvas must be not null.");
    }
    mCanvas = canvas;
    mUpdateIntervalMillis = updateIntervalMillis;
  }
  public boolean attach(ViewGroup viewGroup) {
    if (null == viewGroup) {
      throw new IllegalArgumentException("viewGroup must be not null.");
    }
    if (null != mViewGroup) {
      return false;
    } else {
      viewGroup.addView(this);
      mViewGroup = viewGroup;
      // Runs the first check now; the task reposts itself after that.
      mTask.run();
      return true;
    }
  }
  public boolean detach() {
    if (null == mViewGroup) {
      return false;
    } else {
      // Removes the pending task first; a run that still comes sees mViewGroup null and stops
      // reposting.
      removeCallbacks(mTask);
      mViewGroup.removeView(this);
      mViewGroup = null;
      return true;
    }
  }
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    updateMatrixToScreenCoordinates();
    mCanvas.draw(canvas, mMatrix);
  }
  private final int[] mLocationPrev = { 0, 0 };
  private final int[] mLocationCurr = { 0, 0 };
  private final Matrix mMatrix = new Matrix();
  private void updateMatrixToScreenCoordinates() {
    getLocationOnScreen(mLocationCurr);
    // Identity if unmoved; otherwise a translate by the change, e.g. (0,100) to (0,60) gives
    // (0,-40), and the new place is recorded. The first recorded place is (0,0).
    if (mLocationCurr[0] == mLocationPrev[0] &&
        mLocationCurr[1] == mLocationPrev[1]) {
      mMatrix.reset();
    } else {
      mMatrix.setTranslate(
          mLocationCurr[0] - mLocationPrev[0], mLocationCurr[1] - mLocationPrev[1]);
      mLocationPrev[0] = mLocationCurr[0];
      mLocationPrev[1] = mLocationCurr[1];
    }
  }
  private final Runnable mTask = new Runnable() {
    public void run() {
      if (null != mViewGroup) {
        if (mCanvas.isDirty()) {
          invalidate();
          mCanvas.setDirty(false);
        }
        postDelayed(mTask, mUpdateIntervalMillis);
      }
    }
  };
  private final IPaintViewCanvas mCanvas;
  private final long mUpdateIntervalMillis;
  private ViewGroup mViewGroup = null;
}
