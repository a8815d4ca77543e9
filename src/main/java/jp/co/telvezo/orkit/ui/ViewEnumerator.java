package jp.co.telvezo.orkit.ui;

import android.view.View;

/**
 * Walks the views currently attached to the window manager.
 */
public abstract class ViewEnumerator {

	/**
	 * Each enumeration calls begin once, then progress for each view, then end.
	 */
	public static interface ICallback {

		/**
		 * a callback called when start enumerate views.
		 * 
		 * @param viewCount
		 *            the number of observed views.
		 */
		void onFindViewBegin(int viewCount);

		/**
		 * a callback called when found a view.
		 * 
		 * @param index
		 *            the index of the view. the index start zero.
		 * @param view
		 *            the view found.
		 */
		void onFindViewProgress(int index, View view);

		/**
		 * a callback called when end enumerate.
		 */
		void onFindViewEnd();
	}

	/**
	 * enumerate views.
	 * 
	 * @param callback
	 *            the callback to able receive each view and so on.
	 * @return true that success query or else false.
	 */
	public abstract boolean enumerate(ICallback callback);
}
