/*
 * Adds a bitmap provider, plus attaching and detaching the paint and point views in a container
 * the caller supplies.
 */
package jp.co.telvezo.orkit.app;

import android.view.ViewGroup;

import jp.co.telvezo.oda.inapp.IBitmapProvider;

public interface IORIAEngine extends IOREngine {

	void setBitmapProvider(IBitmapProvider provider);

	void attachPaintView(ViewGroup container);
	void detachPaintView();
	void attachPointView(ViewGroup container);
	void detachPointView();

}
