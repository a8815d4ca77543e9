/*
 * Forwards host point-service events to an optional point view: start and stop drive the view,
 * show, hide and move pass through with their form and coordinates. Unlike the input and paint
 * stubs, destroy only stops the view and does not close it. State changes are ignored, and a null
 * view makes every handler a no-op.
 */
package jp.co.telvezo.orb.host;

import jp.co.telvezo.ore1.host.service.HostPointStub;
import jp.co.telvezo.ore1.host.widget.IPointView;

public class DefaultHostPointStub implements HostPointStub.ICallback {

    private final IPointView mView;

    public DefaultHostPointStub(IPointView pointView) {
        mView = pointView;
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
            mView.stop();
        }
    }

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
    public void onShow(int token, int form, int x, int y) {
        if (mView != null) {
            mView.show(form, x, y);
        }
    }

    @Override
    public void onHide(int token) {
        if (mView != null) {
            mView.hide();
        }
    }

    @Override
    public void onMove(int token, int x, int y) {
        if (mView != null) {
            mView.move(x, y);
        }
    }

}
