/*
 * Enumerates the view array exposed by a ViewArrayAccessor, reading it under the accessor's lock.
 */
package jp.co.telvezo.orkit.ui;

import android.view.View;

public class ViewEnumeratorForArray extends ViewEnumerator {

	private final ViewArrayAccessor mAccessor;

	public ViewEnumeratorForArray(ViewArrayAccessor accessor) {
		if (accessor == null) {
			throw new IllegalArgumentException("accessor must be not null.");
		}
		mAccessor = accessor;
	}

	@Override
	public boolean enumerate(ICallback callback) {
		// The lock is held through all callbacks, so each callback runs while it is held.
		synchronized (mAccessor.getLock()) {
			return enumerateLocked(callback);
		}
	}

	private boolean enumerateLocked(ICallback callback) {
		try {
			// For example, three views give onFindViewBegin(3), then progress at 0, 1 and 2, then
			// onFindViewEnd. A null array gives begin(0) and end.
			View[] views = (View[]) mAccessor.getViewsField().get(mAccessor.getOwner());
			if (views != null) {
				callback.onFindViewBegin(views.length);
				int i = 0;
				for (View view : views) {
					callback.onFindViewProgress(i, view);
					i++;
				}
				callback.onFindViewEnd();
			} else {
				callback.onFindViewBegin(0);
				callback.onFindViewEnd();
			}
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Reached only after a reflection failure, which is printed and reported as false.
		return false;
	}
}
