package jp.co.telvezo.orkit.capture;

import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Finds the window view array on Jelly Bean MR1-era platforms using reflection. The given
 * WindowManagerImpl holds a WindowManagerGlobal in its mGlobal field. That object's mLock field is
 * the monitor, and its mViews field holds the view array. Unlike the older accessors, the owner
 * and the lock are different objects, so enumeration locks on mLock while reading mViews from
 * mGlobal.
 */
public class ViewArrayAccessorJellyBeanMR1 implements ViewArrayAccessor {

    private final Object mGlobal;
    private final Object mLock;
    private final Field mViewsField;

    public ViewArrayAccessorJellyBeanMR1(WindowManager wm) {
        try {
            Class<?> clsImpl = Class.forName("android.view.WindowManagerImpl");
            Field globalField = clsImpl.getDeclaredField("mGlobal");
            globalField.setAccessible(true);
            // Reads mGlobal from the given instance, so wm must be a WindowManagerImpl or the
            // wrapped IllegalArgumentException is thrown.
            Object global = globalField.get(wm);
            if (global == null) {
                throw new IllegalStateException("mGlobal is null.");
            }

            Class<?> clsGlobal = Class.forName("android.view.WindowManagerGlobal");
            Field lockField = clsGlobal.getDeclaredField("mLock");
            lockField.setAccessible(true);
            // The lock object is read once here and kept; a null value stops construction at once
            // instead of failing later inside synchronized.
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
        return mGlobal;
    }

    @Override
    public Object getLock() {
        return mLock;
    }

    @Override
    public Field getViewsField() {
        return mViewsField;
    }

}
