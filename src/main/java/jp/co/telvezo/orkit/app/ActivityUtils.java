/*
 * Finds the activity's content view by android.R.id.content and then the root of its view
 * hierarchy, logging and returning null when either lookup yields nothing.
 */
package jp.co.telvezo.orkit.app;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class ActivityUtils {

	private static final String TAG = ActivityUtils.class.getSimpleName();

	public static View getRootView(Activity activity) {
		final View cv = getContentView(activity);
		if (cv == null) {
			return null;
		}
		final View rv = cv.getRootView();
		if (rv == null) {
			Log.e(TAG, "getRootView() failed.");
			return null;
		}
		return rv;
	}

	public static View getContentView(Activity activity) {
		final View cv = activity.findViewById(android.R.id.content);
		if (cv == null) {
			Log.e(TAG, "findViewById(android.R.id.content) failed.");
			return null;
		}
		return cv;
	}

}
