/*
 * Builds a provider that draws the enumerated views one by one, and falls back to drawing the
 * activity's root view when building the enumerator, renderer or wrapper throws a
 * RuntimeException.
 */
package jp.co.telvezo.orkit.ui;

import android.app.Activity;

import jp.co.telvezo.oda.inapp.IBitmapProvider;

public class BitmapProviderFactory {
	public static IBitmapProvider create(Activity activity, long intervalMillis) {
		try {
			ViewEnumerator viewEnumerator = ViewEnumeratorFactory.create(activity);
			CanvasRenderer renderer = new CanvasRenderForViewEnuerator(viewEnumerator);
			return new BitmapProviderWrapper(activity, renderer, intervalMillis);
		} catch(RuntimeException e) {
			return new ActivityBitmapProvider(activity, intervalMillis);
		}
	}
}
