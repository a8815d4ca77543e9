/*
 * Lists window views on KitKat and later, where WindowManagerGlobal keeps them in an ArrayList.
 * The constructor uses reflection to go from the WindowManagerImpl, through its mGlobal field, to
 * the global's mLock monitor and mViews list. It keeps references to both objects instead of
 * copies. Each enumerate call synchronizes on that lock and walks the live list, so later window
 * changes are seen without rebuilding the enumerator. Any reflection failure during construction
 * becomes a RuntimeException, and a null field becomes an IllegalStateException.
 */
package jp.co.telvezo.orkit.capture;

import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ViewEnumeratorKitkat extends ViewEnumerator {

    private final Object mLock;
    private final ArrayList<View> mViews;

    @SuppressWarnings("unchecked")
    public ViewEnumeratorKitkat(WindowManager windowManager) {
        try {
            Class<?> clsImpl = Class.forName("android.view.WindowManagerImpl");
            Field globalField = clsImpl.getDeclaredField("mGlobal");
            globalField.setAccessible(true);
            Object global = globalField.get(windowManager);
            if (global == null) {
                throw new IllegalStateException("mGlobal is null.");
            }

            Class<?> clsGlobal = Class.forName("android.view.WindowManagerGlobal");
            Field lockField = clsGlobal.getDeclaredField("mLock");
            lockField.setAccessible(true);
            Object lock = lockField.get(global);
            if (lock == null) {
                throw new IllegalStateException("mLock is null.");
            }

            Field viewsField = clsGlobal.getDeclaredField("mViews");
            viewsField.setAccessible(true);
            // The cast is unchecked: the field is assumed to hold an ArrayList<View>, and a
            // different element type would fail only when a view is read during iteration.
            ArrayList<View> views = (ArrayList<View>) viewsField.get(global);
            if (views == null) {
                throw new IllegalStateException("mViews is null.");
            }

            mLock = lock;
            mViews = views;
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
    public boolean enumerate(ICallback callback) {
        // Uses the same lock object read from WindowManagerGlobal, so the list is iterated while
        // that monitor is held.
        synchronized (mLock) {
            return enumerateLocked(callback);
        }
    }

    private boolean enumerateLocked(ICallback callback) {
        // The count is read before iterating while the lock is held, so it matches the number of
        // progress callbacks that follow.
        callback.onFindViewBegin(mViews.size());
        {
            int i = 0;
            for (View view : mViews) {
                callback.onFindViewProgress(i, view);
                ++i;
            }
        }
        callback.onFindViewEnd();
        // Always returns true, because the list was checked at construction and no reflection
        // happens here.
        return true;
    }

}
