package jp.co.telvezo.oda.inapp;

import android.graphics.Canvas;
import android.graphics.Point;

/**
 * Draws the app's screen into a canvas. draw is polled: false while the frame is not ready yet,
 * true once the canvas holds it.
 */
public interface IBitmapProvider {
	Point getSize();
	boolean draw(Canvas canvas);
	/**
	 * True when a new frame is due.
	 */
	boolean isDirty();
}
