package jp.co.telvezo.android.userinput;

import android.view.MotionEvent;

/**
 * A copy of a touch event's action and first pointer, with the position mapped from view
 * coordinates to those of content drawn at (offsetX, offsetY) with the given scale. It stays
 * valid after the MotionEvent is recycled.
 */
public class SimpleMotionEvent {

    private final int mAction;
    private final float mX;
    private final float mY;

    public SimpleMotionEvent(MotionEvent event, float offsetX, float offsetY, float scale) {
        mAction = event.getAction();
        mX = (event.getX() - offsetX) / scale;
        mY = (event.getY() - offsetY) / scale;
    }

    public int getAction() {
        return mAction;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
