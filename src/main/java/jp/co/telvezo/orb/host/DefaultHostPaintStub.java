package jp.co.telvezo.orb.host;

import jp.co.telvezo.ore1.host.service.HostPaintStub;
import jp.co.telvezo.ore1.host.widget.IPaintView;

/**
 * Forwards paint events to the view, ignoring calls when it is null.
 */
public class DefaultHostPaintStub implements HostPaintStub.ICallback {

    private final IPaintView mView;

    public DefaultHostPaintStub(IPaintView paintView) {
        mView = paintView;
    }

    @Override
    public void onCreate(int state) {
        if (mView != null) {
            mView.stop();
        }
    }

    @Override
    public void onDestroy(int state) {
        if (mView != null) {
            mView.close();
        }
    }

    /**
     * State changes are ignored; onStarted and onStopped drive the view.
     */
    @Override
    public void onStateChanged(int state, int prev, int current) {

    }

    @Override
    public void onStarted(int state) {
        if (mView != null) {
            mView.start();
        }
    }

    @Override
    public void onStopped(int state) {
        if (mView != null) {
            mView.stop();
        }
    }

    @Override
    public void onPress(int state, int x, int y) {
        if (mView != null) {
            mView.press(x, y);
        }
    }

    @Override
    public void onMove(int state, int x, int y) {
        if (mView != null) {
            mView.move(x, y);
        }
    }

    @Override
    public void onRelease(int state, int x, int y) {
        if (mView != null) {
            mView.release(x, y);
        }
    }

    @Override
    public void onClear(int state) {
        if (mView != null) {
            mView.clear();
        }
    }

}
