/*
 * Keeps a draw listener and a global-layout listener on the activity's root view tree while it is
 * resumed, and forwards their events to the callbacks set here. Set the callbacks before
 * onAttachedToWindow or resume, because those calls only register listeners whose callback is
 * non-null. A listener field is non-null only while its listener is registered, so a repeated add
 * is skipped, and pause resets the fields so the next resume can register again. API 16 and later
 * use OnDrawListener; older versions use OnPreDrawListener and the deprecated removal call.
 */
package jp.co.telvezo.orkit.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.ViewTreeObserver;

public class ActivityObserver {

	public interface GlobalLayoutCallback {
		void onActivityGlobalLayout();
	}

	public interface DrawCallback {
		/**
		 * On the pre-16 path this value becomes the OnPreDrawListener result, where false cancels
		 * the current drawing pass; on API 16 and later it is ignored.
		 */
		boolean onActivityDraw();
	}

	private final Activity mActivity;
	/**
	 * The listeners read this field only when they fire, so replacing the callback redirects
	 * events without registering again.
	 */
	private GlobalLayoutCallback mGlobalLayoutCallback;
	private DrawCallback mDrawCallback;

	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
	private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener;
	private ViewTreeObserver.OnDrawListener mOnDrawListener;

	public ActivityObserver(Activity activity) {
		mActivity = activity;
	}

	public void setDrawCallback(DrawCallback c) {
		mDrawCallback = c;
	}

	public void setGlobalLayoutCallback(GlobalLayoutCallback c) {
		mGlobalLayoutCallback = c;
	}

	public void onAttachedToWindow() {
		final ViewTreeObserver observer = getViewTreeObserver();
		// From API 16 (JELLY_BEAN) the draw callback uses OnDrawListener, added here on attach and
		// again in resume after a pause. Older versions use OnPreDrawListener, added in resume.
		if (mDrawCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			addOnDrawListener(observer);
		}
	}

	public void resume() {
		final ViewTreeObserver observer = getViewTreeObserver();
		if (mDrawCallback != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			addOnPreDrawListener(observer);
		} else if (mDrawCallback != null) {
			addOnDrawListener(observer);
		}
		if (mGlobalLayoutCallback != null) {
			addOnGlobalLayoutListener(observer);
		}
	}

	/**
	 * The API level alone picks which listeners to remove. A null field is skipped, and each
	 * removed field is reset so a fresh listener is created on the next resume.
	 */
	public void pause() {
		final ViewTreeObserver observer = getViewTreeObserver();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			removeOnPreDrawListener(observer);
			removeGlobalOnLayout(observer);
		} else {
			removeOnDrawListener(observer);
			removeOnGlobalLayout(observer);
		}
	}

	private void addOnPreDrawListener(ViewTreeObserver observer) {
		if (mOnPreDrawListener == null) {
			mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
				public boolean onPreDraw() {
					return mDrawCallback.onActivityDraw();
				}
			};
			observer.addOnPreDrawListener(mOnPreDrawListener);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void addOnDrawListener(ViewTreeObserver observer) {
		if (mOnDrawListener == null) {
			mOnDrawListener = new ViewTreeObserver.OnDrawListener() {
				public void onDraw() {
					mDrawCallback.onActivityDraw();
				}
			};
			observer.addOnDrawListener(mOnDrawListener);
		}
	}

	private void addOnGlobalLayoutListener(ViewTreeObserver observer) {
		if(mOnGlobalLayoutListener == null) {
			mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					mGlobalLayoutCallback.onActivityGlobalLayout();
				}
			};
			observer.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
		}
	}

	@SuppressWarnings("deprecation")
	private void removeOnPreDrawListener(ViewTreeObserver observer) {
		if (mOnPreDrawListener != null) {
			observer.removeOnPreDrawListener(mOnPreDrawListener);
			mOnPreDrawListener = null;
		}
	}

	@SuppressWarnings("deprecation")
	private void removeGlobalOnLayout(ViewTreeObserver observer) {
		if (mOnGlobalLayoutListener != null) {
			observer.removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
			mOnGlobalLayoutListener = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void removeOnDrawListener(ViewTreeObserver observer) {
		if (mOnDrawListener != null) {
			observer.removeOnDrawListener(mOnDrawListener);
			mOnDrawListener = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void removeOnGlobalLayout(ViewTreeObserver observer) {
		if(mOnGlobalLayoutListener != null) {
			observer.removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
			mOnGlobalLayoutListener = null;
		}
	}

	/**
	 * Resolves the root view again on every call through ActivityUtils, which returns null when
	 * the content view is not found.
	 */
	private ViewTreeObserver getViewTreeObserver() {
		return ActivityUtils.getRootView(mActivity).getViewTreeObserver();
	}

}
