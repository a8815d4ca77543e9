/*
 * Captures an Activity's whole window: the base class runs onDraw on the main thread, and onDraw
 * climbs from the content view to its root view and draws that root into the canvas.
 */
package jp.co.telvezo.orkit.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

public class ActivityBitmapProvider extends BitmapProviderBase {
	private static final String TAG = ActivityBitmapProvider.class.getSimpleName();
	private final Activity mActivity;
	
	public ActivityBitmapProvider(Activity activity, long intervalMillis) {
		super(activity, intervalMillis);
		mActivity = activity;
	}
	
	/**
	 * Returning false on either failed lookup makes the base class record an error, so the next
	 * draw call reports false and then queues a fresh attempt.
	 */
	@Override
	protected boolean onDraw(Canvas canvas) {
		View contentView = mActivity.findViewById(android.R.id.content);
		if(contentView == null) {
			Log.e(TAG, "findViewById(android.R.id.content) failed.");
			return false;
		}
		
		View rootView = contentView.getRootView();
		if(rootView == null) {
			Log.e(TAG, "getRootView() failed.");
			return false;
		}
		
		rootView.draw(canvas);
		return true;
	}
}
