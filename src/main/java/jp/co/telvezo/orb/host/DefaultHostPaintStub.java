/*
 * Forwards host paint-service events to an optional paint view. Create and stop stop the view,
 * start starts it, destroy closes it, and press, move, release and clear pass straight through.
 * Each handler is a no-op when the view is null and ignores the token.
 */
package jp.co.telvezo.orb.host;

import jp.co.telvezo.ore1.host.service.HostPaintStub;
import jp.co.telvezo.ore1.host.widget.IPaintView;

public class DefaultHostPaintStub implements HostPaintStub.ICallback {

    private final IPaintView mView;

    public DefaultHostPaintStub(IPaintView paintView) {
        mView = paintView;
    }

    @Override
    public void onCreate(int token) {
        if (mView != null) {
            mView.stop();
        }
    }

    @Override
    public void onDestroy(int token) {
        if (mView != null) {
            mView.close();
        }
    }

    /**
     * Left empty, so running and stopping follow only onStarted and onStopped, not the
     * prev/current values.
     */
    @Override
    public void onStateChanged(int token, int prev, int current) {

    }

    @Override
    public void onStarted(int token) {
        if (mView != null) {
            mView.start();
        }
    }

    @Override
    public void onStopped(int token) {
        if (mView != null) {
            mView.stop();
        }
    }

    @Override
    public void onPress(int token, int x, int y) {
        if (mView != null) {
            mView.press(x, y);
        }
    }

    @Override
    public void onMove(int token, int x, int y) {
        if (mView != null) {
            mView.move(x, y);
        }
    }

    @Override
    public void onRelease(int token, int x, int y) {
        if (mView != null) {
            mView.release(x, y);
        }
    }

    @Override
    public void onClear(int token) {
        if (mView != null) {
            mView.clear();
        }
    }

}
