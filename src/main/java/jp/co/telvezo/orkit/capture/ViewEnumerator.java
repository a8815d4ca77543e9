/*
 * Walks the current window views and reports them through a callback, in begin, progress, end
 * order.
 */
package jp.co.telvezo.orkit.capture;

import android.view.View;

public abstract class ViewEnumerator {

    public interface ICallback {
        void onFindViewBegin(int arrayLength);

        void onFindViewProgress(int arrayIndex, View view);

        void onFindViewEnd();
    }

    public abstract boolean enumerate(ICallback callback);

}
