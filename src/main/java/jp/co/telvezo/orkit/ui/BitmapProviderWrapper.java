/*
 * Adapts a CanvasRenderer to BitmapProviderBase: the renderer is called from the base class's
 * main-thread handler, and because it returns nothing, every completed render counts as success.
 */
package jp.co.telvezo.orkit.ui;

import android.content.Context;
import android.graphics.Canvas;

public class BitmapProviderWrapper extends BitmapProviderBase {
	private final CanvasRenderer mRenderer;

	public BitmapProviderWrapper(Context context, CanvasRenderer renderer, long intervalMillis) {
		super(context, intervalMillis);
		if(renderer == null) {
			throw new IllegalArgumentException("renderer must be not null.");
		}
	
		mRenderer = renderer;	
	}

	@Override
	protected boolean onDraw(Canvas canvas) {
		mRenderer.draw(canvas);
		return true;
	}
}
