/*
 * Locates the view array by reflection in two hops. mGlobal of the given WindowManagerImpl gives a
 * WindowManagerGlobal, whose mLock object becomes the lock and whose mViews field is read later.
 * Owner and lock are therefore separate objects here.
 */
package jp.co.telvezo.orkit.ui;

import android.view.WindowManager;

import java.lang.reflect.Field;

public class ViewArrayAccessorJellyBeanMR1 implements ViewArrayAccessor {

	private final Object mGlobal;
	private final Object mLock;
	private final Field mViewsField;

	public ViewArrayAccessorJellyBeanMR1(WindowManager wm) {
		try {
			Class<?> clsImpl = Class.forName("android.view.WindowManagerImpl");
			Field globalField = clsImpl.getDeclaredField("mGlobal");
			globalField.setAccessible(true);
			Object global = globalField.get(wm);
			if (global == null) {
				throw new IllegalStateException("mGlobal is null.");
			}
			Class<?> clsGlobal = Class.forName("android.view.WindowManagerGlobal");
			Field lockField = clsGlobal.getDeclaredField("mLock");
			lockField.setAccessible(true);
			// The lock is read once here, and the enumerator synchronizes on this same object
			// every time.
			Object lock = lockField.get(global);
			if (lock == null) {
				throw new IllegalStateException("mLock is null.");
			}
			Field viewsField = clsGlobal.getDeclaredField("mViews");
			viewsField.setAccessible(true);
			mGlobal = global;
			mLock = lock;
			mViewsField = viewsField;
		} catch (ClassNotFoundException e) {
			// Reflection failures are rethrown as RuntimeException, while the two null checks
			// throw IllegalStateException unwrapped.
			throw new RuntimeException(e);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public Object getOwner() {
		return mGlobal;
	}

	public Object getLock() {
		return mLock;
	}

	public Field getViewsField() {
		return mViewsField;
	}
}
