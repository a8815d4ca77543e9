package jp.co.telvezo.orkit.ui;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

/**
 * A factory of enumerators to query live views on window.
 */
public class ViewEnumeratorFactory {

	/**
	 * aquire enumerator.
	 * 
	 * @param context
	 *            the context which able getting Window.
	 * @return new enumerator can use.
	 */
	public static ViewEnumerator create(Context context) throws RuntimeException {
		// The cast assumes WINDOW_SERVICE returns a WindowManager for this context.
		return create((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
	}

	/**
	 * aquire enumerator.
	 * 
	 * @param wm
	 *            the window manager which able getting Window.
	 * @return new enumerator can use.
	 */
	public static ViewEnumerator create(WindowManager wm) throws RuntimeException {
		// The checks go from the highest SDK down, so each branch covers every level from its
		// bound up to the next. For example, SDK 16 fails the 19 and 17 checks and picks the
		// IceCreamSandwitch accessor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return new ViewEnumeratorKitkat(wm);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return new ViewEnumeratorForArray(new ViewArrayAccessorJellyBeanMR1(wm));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new ViewEnumeratorForArray(new ViewArrayAccessorIceCreamSandwitch(wm));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return new ViewEnumeratorForArray(new ViewArrayAccessorGingerbread(wm));
		}
		// Below SDK 9 no accessor exists.
		throw new IllegalStateException("not supported platform.");
	}
}
