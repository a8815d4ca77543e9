/*
 * Path that records pen strokes: press opens a stroke, move and release extend it, and each
 * returns false and adds nothing when the pen is in the wrong state.
 */
package jp.co.telvezo.ore1.host.widget;

import android.graphics.Path;

public class PenPath extends Path {
  public boolean press(int x, int y) {
    if (mPressing) {
      return false;
    } else {
      mPressing = true;
      moveTo(x, y);
      lineTo(x, y);
      return true;
    }
  }
  public boolean move(int x, int y) {
    if (mPressing) {
      lineTo(x, y);
      return true;
    } else {
      return false;
    }
  }
  public boolean release(int x, int y) {
    if (mPressing) {
      lineTo(x, y);
      mPressing = false;
      return true;
    } else {
      return false;
    }
  }
  private boolean mPressing = false;
}
