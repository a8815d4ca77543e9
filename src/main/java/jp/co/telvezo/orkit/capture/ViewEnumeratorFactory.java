/*
 * Picks the ViewEnumerator that matches the running platform version. Checks go from newest to
 * oldest, so the first version that matches decides the choice. KitKat and later read a list
 * directly, while earlier versions from Gingerbread on wrap a version-specific ViewArrayAccessor.
 * Reflection failures in those constructors escape as RuntimeException, and versions older than
 * Gingerbread get IllegalStateException.
 */
package jp.co.telvezo.orkit.capture;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

public class ViewEnumeratorFactory {

    public static ViewEnumerator create(Context context) throws RuntimeException {
        // Resolves the window service from the context and hands it to the WindowManager overload.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return create(wm);
    }

    public static ViewEnumerator create(WindowManager wm) throws RuntimeException {
        // The order matters: API 19 also satisfies the JELLY_BEAN_MR1 check, so KitKat must be
        // tested first.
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


        throw new IllegalStateException("not supported platform.");
    }

}
