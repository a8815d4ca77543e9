package jp.co.telvezo.oda.inapp;

import android.graphics.Canvas;
import android.graphics.Point;

/**
 * Forwards to a provider that can be replaced at any time. With no provider there is no frame:
 * the size is 0 x 0 and draw and isDirty return false.
 */
public class BitmapProviderProxy implements IBitmapProvider {

	private IBitmapProvider mProvider = null;

	public void setProvider(IBitmapProvider provider) {
		synchronized (this) {
			mProvider = provider;
		}
	}

	@Override
	public Point getSize() {
		synchronized (this) {
			if (mProvider == null) {
				return new Point(0, 0);
			}
			return mProvider.getSize();
		}
	}

	@Override
	public boolean draw(Canvas canvas) {
		synchronized (this) {
			if (mProvider == null) {
				return false;
			}
			return mProvider.draw(canvas);
		}
	}

	@Override
	public boolean isDirty() {
		synchronized (this) {
			if (mProvider == null) {
				return false;
			}
			return mProvider.isDirty();
		}
	}
}
