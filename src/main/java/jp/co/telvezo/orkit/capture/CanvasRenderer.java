/*
 * Draws its content onto a Canvas that the caller provides.
 */
package jp.co.telvezo.orkit.capture;

import android.graphics.Canvas;

public interface CanvasRenderer {

	void draw(Canvas canvas);

}
