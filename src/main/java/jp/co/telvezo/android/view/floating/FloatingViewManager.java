package jp.co.telvezo.android.view.floating;

import android.view.View;
import android.view.WindowManager;

import java.util.LinkedList;

/**
 * フローティング View の管理クラスです。
 * 
 * <p>{@link WindowManager} の
 * {@link WindowManager#addView(View, android.view.ViewGroup.LayoutParams) addView()}
 * 、{@link WindowManager#removeView(View) removeView()}、
 * {@link WindowManager#updateViewLayout(View, android.view.ViewGroup.LayoutParams) updateViewLayout()}
 * を呼び出し、追加済みの {@link View} を記録します。</p>
 * 
 */
public class FloatingViewManager {

	private final WindowManager mWM;

	/**
	 * Records only views added through this manager; WindowManager calls made directly are not
	 * tracked.
	 */
	private final LinkedList<View> mViews = new LinkedList<View>();

	/**
	 * {@code FloatingViewManager} の新しいインスタンスを構築します。
	 * 
	 * @param windowManager
	 *            操作に使用する {@code WindowManager}
	 * 
	 * @throws NullPointerException
	 *             {@code windowManager} が {@code null} の場合
	 */
	public FloatingViewManager(WindowManager windowManager) {
		if (windowManager == null) throw new NullPointerException("windowManager must be not null.");
		this.mWM = windowManager;
	}

	/**
	 * 引数のフローティング View が登録されているか否かを返します。
	 * 
	 * @param view
	 *            フローティング View
	 * 
	 * @return フローティング View が登録されている場合は {@code true}、それ以外は
	 *         {@code false}
	 * 
	 * @throws NullPointerException
	 *             {@code view} が {@code null} の場合
	 */
	public boolean viewIsAdded(View view) {
		if (view == null) throw new NullPointerException("view must be not null.");

		return mViews.contains(view);
	}

	/**
	 * フローティング View を登録します。
	 * 
	 * <p>本メソッドの成功/失敗の最終的なチェックは <strong>{@link WindowManager WindowManager}
	 * （の実装）に委ねられます</strong>。</p>
	 * 
	 * @param view
	 *            追加するフローティング View
	 * @param params
	 *            追加するフローティング View のパラメータ
	 * 
	 * @return 登録に成功すれば {@code true}、それ以外は {@code false}
	 * 
	 * @throws NullPointerException
	 *             {@code view} または {@code params} が {@code null} の場合
	 */
	public boolean addView(View view,
			FloatingViewParams params) {
		if (view == null) throw new NullPointerException("view must be not null.");
		if (params == null) throw new NullPointerException("params must be not null.");

		// Adding a view twice is refused here instead of relying on WindowManager to reject it.
		if (mViews.contains(view)) return false;

		try {
			// The view is recorded only after WindowManager accepts it, so a failed add leaves the
			// list unchanged.
			mWM.addView(view, params.toLayoutParams());
			mViews.add(view);
			return true;
		} catch (IllegalStateException ignored) {
			/* ignore */
		}
		return false;
	}

	/**
	 * 引数のフローティング View を登録解除します。
	 * 
	 * <p>本メソッドの成功/失敗の最終的なチェックは <strong>{@link WindowManager WindowManager}
	 * （の実装）に委ねられます</strong>。</p>
	 * 
	 * @param view
	 *            登録解除するフローティング View
	 * 
	 * @return 登録解除に成功すれば {@code true}、それ以外は {@code false}
	 * 
	 * @throws NullPointerException
	 *             {@code view} が {@code null} の場合
	 */
	public boolean removeView(View view) {
		if (view == null) throw new NullPointerException("view must be not null.");

		if (!mViews.contains(view)) return false;

		try {
			mWM.removeView(view);
			// Removed from the list only after WindowManager succeeds, so the record never drops a
			// view that is still attached.
			mViews.remove(view);
			return true;
		} catch (IllegalStateException ignored) {
			/* ignore */
		}
		return false;
	}

	/**
	 * 引数のフローティング View のレイアウトを更新します。
	 * 
	 * <p>本メソッドの成功/失敗の最終的なチェックは <strong>{@link WindowManager WindowManager}
	 * （の実装）に委ねられます</strong>。</p>
	 * 
	 * @param view
	 *            レイアウトを更新するフローティング View
	 * @param params
	 *            フローティング View のパラメータ
	 * 
	 * @return 更新に成功すれば {@code true}、それ以外は {@code false}
	 * 
	 * @throws NullPointerException
	 *             {@code view} または {@code params} が {@code null} の場合
	 */
	public boolean updateView(View view,
			FloatingViewParams params) {
		if (view == null) throw new NullPointerException("view must be not null.");
		if (params == null) throw new NullPointerException("params must be not null.");

		// Views not added through this manager are refused without calling WindowManager.
		if (!mViews.contains(view)) return false;

		try {
			mWM.updateViewLayout(view, params.toLayoutParams());
			return true;
		} catch (IllegalStateException ignored) {
			/* ignore */
		}
		return false;
	}

	/**
	 * このクラスで使用している {@link WindowManager} のインスタンスを返します。
	 * 
	 * <p>このインスタンスを直接操作しても、本クラスが記録する登録情報は変化しません。</p>
	 * 
	 * @return このクラスで使用されている {@code WindowManager} のインスタンス
	 */
	public WindowManager getWindowManager() {
		return this.mWM;
	}

}
