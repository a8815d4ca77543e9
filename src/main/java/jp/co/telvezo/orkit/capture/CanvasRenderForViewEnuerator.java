/*
 * Draws the application's visible top-level views onto one Canvas. draw stores the canvas and asks
 * the ViewEnumerator to visit every window view, and the enumerator calls back into this class for
 * each one. The canvas is held only for the length of that call.
 */
package jp.co.telvezo.orkit.capture;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class CanvasRenderForViewEnuerator implements CanvasRenderer, ViewEnumerator.ICallback {

    private final ViewEnumerator mViewEnumerator;
    private Canvas mCanvas;

    public CanvasRenderForViewEnuerator(ViewEnumerator viewEnumerator) {
        if (viewEnumerator == null) {
            throw new IllegalArgumentException("viewEnumerator must be not null.");
        }
        mViewEnumerator = viewEnumerator;
    }

    @Override
    public void draw(Canvas canvas) {
        // The canvas is held only while enumerate runs, because the callbacks use it
        // synchronously; it is cleared afterwards so no reference remains.
        mCanvas = canvas;
        mViewEnumerator.enumerate(this);
        mCanvas = null;
    }

    @Override
    public void onFindViewBegin(int arrayLength) {
    }

    @Override
    public void onFindViewProgress(int arrayIndex, View view) {
        // 表示されていなければ無視
        Rect globalVisibleRect = new Rect();
        // A view that is hidden or has no part visible on screen is skipped.
        if (!view.isShown() || !view.getGlobalVisibleRect(globalVisibleRect)) {
            return;
        }

        int[] locationInWindow = new int[2];
        locationInWindow[0] = 0;
        locationInWindow[1] = 0;
        view.getLocationOnScreen(locationInWindow);
        // The view draws in its own coordinates, so the canvas is shifted to the view's screen
        // position and then shifted back. For example, a view at (100, 200) is drawn there, and
        // the next view again starts from (0, 0).
        mCanvas.translate(locationInWindow[0], locationInWindow[1]);
        view.draw(mCanvas);
        mCanvas.translate(-locationInWindow[0], -locationInWindow[1]);
    }

    @Override
    public void onFindViewEnd() {
    }

}
