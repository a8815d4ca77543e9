/*
 * Lists window views held in a reflected array that a ViewArrayAccessor exposes. enumerate holds
 * the accessor's lock and reads the array again on every call, so it sees the current set of
 * views. It returns true once the callback sequence has run, and false if the reflective read
 * fails.
 */
package jp.co.telvezo.orkit.capture;

import android.view.View;

import java.lang.reflect.Field;

public class ViewEnumeratorForArray extends ViewEnumerator {

    private final ViewArrayAccessor mAccessor;

    public ViewEnumeratorForArray(ViewArrayAccessor accessor) {
        if (accessor == null) {
            throw new IllegalArgumentException("accessor must be not null.");
        }
        mAccessor = accessor;
    }

    @Override
    public boolean enumerate(ICallback callback) {
        synchronized (mAccessor.getLock()) {
            return enumerateLocked(callback);
        }
    }

    private boolean enumerateLocked(ICallback callback) {
        try {
            Field f = mAccessor.getViewsField();
            // Reads the field again on every call rather than caching it, because the array object
            // in mViews can be replaced as windows are added or removed.
            View[] views = (View[]) f.get(mAccessor.getOwner());
            if (views != null) {
                callback.onFindViewBegin(views.length);
                int i = 0;
                for (View view : views) {
                    callback.onFindViewProgress(i, view);
                    ++i;
                }
                callback.onFindViewEnd();
            } else {
                // A null array is reported as an empty enumeration, so callbacks still receive
                // begin(0) and end.
                callback.onFindViewBegin(0);
                callback.onFindViewEnd();
            }
            return true;
        } catch (IllegalArgumentException e) {
            // On reflection failure the stack trace is printed and the method falls through to
            // return false; at most some of the callbacks have run.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

}
