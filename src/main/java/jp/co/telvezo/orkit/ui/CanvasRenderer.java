/*
 * Paints content into a given canvas; BitmapProviderWrapper calls it for each render.
 */
package jp.co.telvezo.orkit.ui;

import android.graphics.Canvas;

public interface CanvasRenderer {
	void draw(Canvas canvas);
}
