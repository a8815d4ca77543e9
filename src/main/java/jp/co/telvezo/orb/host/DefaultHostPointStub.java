package jp.co.telvezo.orb.host;

import jp.co.telvezo.ore1.host.service.HostPointStub;
import jp.co.telvezo.ore1.host.widget.IPointView;

/**
 * Forwards pointer events to the view, ignoring calls when it is null.
 */
public class DefaultHostPointStub implements HostPointStub.ICallback {

    private final IPointView mView;

    public DefaultHostPointStub(IPointView pointView) {
        mView = pointView;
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
            mView.stop();
        }
    }

    /**
     * Unused; start and stop come through onStarted and onStopped.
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
    public void onShow(int state, int form, int x, int y) {
        if (mView != null) {
            mView.show(form, x, y);
        }
    }

    @Override
    public void onHide(int state) {
        if (mView != null) {
            mView.hide();
        }
    }

    @Override
    public void onMove(int state, int x, int y) {
        if (mView != null) {
            mView.move(x, y);
        }
    }

}
