/*
 * Finds the window manager's view array on Gingerbread-era platforms using reflection. The
 * WindowManager it is given is an android.view.Window$LocalWindowManager whose private
 * mWindowManager field holds a WindowManagerImpl. The views are read later from that object's
 * mViews field. The same object is returned both as the owner and as the lock, for
 * ViewEnumeratorForArray to use.
 */
package jp.co.telvezo.orkit.capture;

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
            // Throws IllegalArgumentException, which is wrapped below, if wm is not a
            // LocalWindowManager.
            Object impl = wmField.get(wm);
            if (impl == null) {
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

    @Override
    public Object getOwner() {
        return mImpl;
    }

    @Override
    public Object getLock() {
        // The implementation object doubles as the monitor that enumeration synchronizes on.
        return mImpl;
    }

    @Override
    public Field getViewsField() {
        return mViewsField;
    }

}
