/*
 * Performs the same reflective lookup as the Gingerbread accessor, but reads the outer object as a
 * WindowManagerImpl$CompatModeWrapper. Its mWindowManager value owns the mViews array and is also
 * the object to lock on.
 */
package jp.co.telvezo.orkit.ui;

import android.view.WindowManager;

import java.lang.reflect.Field;

public class ViewArrayAccessorIceCreamSandwitch implements ViewArrayAccessor {

	private final Object mImpl;
	private final Field mViewsField;

	public ViewArrayAccessorIceCreamSandwitch(WindowManager wm) {
		try {
			Class<?> clsCMW = Class.forName("android.view.WindowManagerImpl$CompatModeWrapper");
			Field wmField = clsCMW.getDeclaredField("mWindowManager");
			wmField.setAccessible(true);
			// Throws IllegalArgumentException, wrapped below, when wm is not a CompatModeWrapper.
			Object impl = wmField.get(wm);
			if (impl == null) {
				// The catch clauses do not wrap this, so callers see the IllegalStateException
				// itself.
				throw new IllegalStateException("mWindowManager is null.");
			}
			Class<?> clsImpl = Class.forName("android.view.WindowManagerImpl");
			Field viewsField = clsImpl.getDeclaredField("mViews");
			viewsField.setAccessible(true);
			mImpl = impl;
			mViewsField = viewsField;
		} catch (ClassNotFoundException e) {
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
		return mImpl;
	}

	public Object getLock() {
		return mImpl;
	}

	public Field getViewsField() {
		return mViewsField;
	}
}
