/*
 * Finds the window manager's view array on Ice Cream Sandwich-era platforms using reflection. The
 * WindowManager it is given is a WindowManagerImpl$CompatModeWrapper whose private mWindowManager
 * field holds the real WindowManagerImpl. The views are read later from that object's mViews
 * field. The same implementation object serves as both owner and lock, and every reflection error
 * surfaces as a RuntimeException from the constructor.
 */
package jp.co.telvezo.orkit.capture;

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
            // Throws IllegalArgumentException, which is wrapped below, if wm is not a
            // CompatModeWrapper.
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
        return mImpl;
    }

    @Override
    public Field getViewsField() {
        return mViewsField;
    }

}
