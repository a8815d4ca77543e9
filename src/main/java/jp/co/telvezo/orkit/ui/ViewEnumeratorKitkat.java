/*
 * Lists the root views that Android's window manager global keeps, using reflection. The
 * constructor reads WindowManagerImpl's mGlobal field from the given manager. It then pulls the
 * mLock object and the mViews list out of that global and keeps references to both, not copies.
 * enumerate holds that same lock object while it walks the live list. It reports the count to the
 * callback, then each view with its index, then the end.
 */
package jp.co.telvezo.orkit.ui;

import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * WindowManagerGlobal が保持する View を列挙する {@link ViewEnumerator} 実装です。
 */
public class ViewEnumeratorKitkat extends ViewEnumerator {

    /**
     * Monitor object taken from the window manager global; enumerate synchronizes on it around
     * every walk of mViews.
     */
    private final Object mLock;
    private final ArrayList<View> mViews;

    /**
     * 指定された {@link WindowManager} を使用して、このクラスの新しいインスタンスを初期化します。
     *
     * @param windowManager ウィンドウマネージャ。
     */
    public ViewEnumeratorKitkat(WindowManager windowManager) {
        // A null field value raises IllegalStateException, which none of the catch clauses handle,
        // so it reaches the caller unwrapped; each reflective failure is wrapped in
        // RuntimeException instead.
        try {

            Class<?> cls_windowManagerImpl = Class.forName("android.view.WindowManagerImpl");
            Field fld_mGlobal = cls_windowManagerImpl.getDeclaredField("mGlobal");
            fld_mGlobal.setAccessible(true);

            Object global = fld_mGlobal.get(windowManager);
            if (global == null) {
                throw new IllegalStateException("mGlobal is null.");
            }

            Class<?> cls_windowManagerGlobal = Class.forName("android.view.WindowManagerGlobal");

            Field fld_mLock = cls_windowManagerGlobal.getDeclaredField("mLock");
            fld_mLock.setAccessible(true);

            Object lock = fld_mLock.get(global);
            if (lock == null) {
                throw new IllegalStateException("mLock is null.");
            }

            Field fld_mViews = cls_windowManagerGlobal.getDeclaredField("mViews");
            fld_mViews.setAccessible(true);

            @SuppressWarnings("unchecked")
            ArrayList<View> views = (ArrayList<View>) fld_mViews.get(global);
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
        synchronized (mLock) {
            return enumerateLocked(callback);
        }
    }

    private boolean enumerateLocked(ICallback callback) {
        callback.onFindViewBegin(mViews.size());

        // Indices start at 0 and follow list order. For three views the callback sees
        // onFindViewBegin(3), then progress 0, 1 and 2, then onFindViewEnd; an empty list gives
        // only begin(0) and end.
        int i = 0;
        for (View view : mViews) {
            callback.onFindViewProgress(i, view);
            ++i;
        }

        callback.onFindViewEnd();
        return true;
    }

}
