/*
 * Adapts a PenPath to the IPaintViewCanvas interface used for drawing. Press, move and release go
 * to the path and mark the canvas dirty when the path accepted them; start, stop, close and clear
 * all empty the path and mark it dirty. draw shifts the stored path by the given matrix and
 * strokes it with the held Paint.
 */
package jp.co.telvezo.ore1.host.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class PenPathPaintView implements IPaintViewCanvas {
  public static final int PEN_COLOR_DEFAULT = Color.RED;
  public static final int PEN_STROKE_WIDTH_DEFAULT = 5;
  public static final boolean ANTI_ALIAS_ENABLED_DEFAULT = false;
  public PenPathPaintView(PenPath penPath, Paint paint) {
    if (null == penPath) {
      throw new IllegalArgumentException("penPath must be not null.");
    }
    if (null == paint) {
      throw new IllegalArgumentException("paint must be not null.");
    }
    mPath = penPath;
    mPaint = paint;
  }
  public PenPathPaintView(PenPath penPath) {
    this(penPath, createDefaultPaint());
  }
  public PenPath getPenPath() {
    return mPath;
  }
  public void clearDirty() {
    mIsDirty = false;
  }
  @Override
  public boolean close() {
    reset();
    return true;
  }
  @Override
  public boolean start() {
    reset();
    return true;
  }
  @Override
  public boolean stop() {
    reset();
    return true;
  }
  @Override
  public boolean press(int x, int y) {
    boolean ret = mPath.press(x, y);
    // The OR keeps an earlier unread change: a rejected event never clears dirty, only
    // setDirty(false) or clearDirty do.
    mIsDirty |= ret;
    return ret;
  }
  @Override
  public boolean move(int x, int y) {
    boolean ret = mPath.move(x, y);
    mIsDirty |= ret;
    return ret;
  }
  @Override
  public boolean release(int x, int y) {
    boolean ret = mPath.release(x, y);
    mIsDirty |= ret;
    return ret;
  }
  @Override
  public boolean clear() {
    reset();
    return true;
  }
  @Override
  public boolean isDirty() {
    return mIsDirty;
  }
  @Override
  public void setDirty(boolean isDirty) {
    mIsDirty = isDirty;
  }
  @Override
  public void draw(Canvas canvas, Matrix translateMatrix) {
    // transform changes the path's own points, so each shift stays in the path for later draws and
    // strokes; an identity matrix leaves it as is.
    mPath.transform(translateMatrix);
    canvas.drawPath(mPath, mPaint);
  }
  private static Paint createDefaultPaint() {
    Paint paint = new Paint();
    // STROKE outlines the path; the default FILL would paint the area it encloses instead.
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(PEN_COLOR_DEFAULT);
    paint.setStrokeWidth(PEN_STROKE_WIDTH_DEFAULT);
    paint.setAntiAlias(ANTI_ALIAS_ENABLED_DEFAULT);
    return paint;
  }
  /**
   * Ends a stroke under way, so the next press starts a new one. Dirty is set even when the path
   * was already empty, so a clear always causes a repaint.
   */
  private void reset() {
    mPath.release(0, 0);
    mPath.reset();
    mIsDirty = true;
  }
  private final PenPath mPath;
  private final Paint mPaint;
  private boolean mIsDirty = false;
}
