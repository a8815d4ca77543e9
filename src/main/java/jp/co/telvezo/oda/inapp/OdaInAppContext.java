package jp.co.telvezo.oda.inapp;

import jp.co.telvezo.oda.IOdaContext;

/**
 * The in-app screen source: frames are drawn by the provider from the app's own windows, not read
 * from a system frame buffer. The engine reads the provider from this object.
 */
public class OdaInAppContext implements IOdaContext {

	private final IBitmapProvider mBitmapProvider;

	public OdaInAppContext(IBitmapProvider bitmapProvider) {
		mBitmapProvider = bitmapProvider;
	}
}
