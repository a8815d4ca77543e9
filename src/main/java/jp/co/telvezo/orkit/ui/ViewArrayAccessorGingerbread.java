/*
 * Reaches the window manager's internal view array by reflection. The constructor reads the
 * mWindowManager field of the given WindowManager, treated as a Window$LocalWindowManager, and
 * resolves the mViews field on WindowManagerImpl. The inner object found this way is both owner
 * and lock.
 */
package jp.co.telvezo.orkit.ui;

import android.view.WindowManager;

import java.lang.reflect.Field;

public class ViewArrayAccessorGingerbread implements ViewArrayAccessor {

	private final Object mImpl;
	private final Field mViewsField;

	public ViewArrayAccessorGingerbread(WindowManager wm) {
		try {
			Class<?> clsLWM = Class.forName("android.view.Window$LocalWindowManager");
			Field wmField = clsLWM.getDeclaredField("mWindowManager");
			wmField.setAccessible(true);
			Object impl = wmField.get(wm);
			// A null inner manager fails as an IllegalStateException, which the catch clauses
			// below do not wrap.
			if (impl == null) {
				throw new IllegalStateException("mWindowManager is null.");
			}
			Class<?> clsImpl = Class.forName("android.view.WindowManagerImpl");
			Field viewsField = clsImpl.getDeclaredField("mViews");
			viewsField.setAccessible(true);
			mImpl = impl;
			mViewsField = viewsField;
		} catch (ClassNotFoundException e) {
			// Every reflection failure, including a wm of another class, becomes an unchecked
			// RuntimeException carrying the cause.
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
