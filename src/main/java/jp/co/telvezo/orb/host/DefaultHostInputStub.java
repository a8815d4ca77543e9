/*
 * Forwards host input-service events to an optional input view. Create and state changes stop or
 * start the view, destroy closes it, and mouse and touch events pass their values straight
 * through. Every handler does nothing when the view is null, and the token is ignored.
 */
package jp.co.telvezo.orb.host;

import jp.co.telvezo.ore1.host.service.HostInputStub;
import jp.co.telvezo.ore1.host.widget.IInputView;

public class DefaultHostInputStub implements HostInputStub.ICallback {

    private final IInputView mView;

    public DefaultHostInputStub(IInputView view) {
        mView = view;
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

    @Override
    public void onStateChanged(int token, int current) {
        if (mView != null) {
            // Only state 2 starts the view; any other value, including one not listed here, stops
            // it.
            if (current == 2) {
                mView.start();
            } else {
                mView.stop();
            }
        }
    }

    @Override
    public void onMouseEvent(int token, int action, int x, int y) {
        if (mView != null) {
            mView.show(action, x, y);
        }
    }

    @Override
    public void onTouchEventStarted(int token, int action, int index, int count) {
        if (mView != null) {
            mView.touchStart(action, index, count);
        }
    }

    @Override
    public void onTouchEventProgress(int token, int id, int x, int y) {
        if (mView != null) {
            mView.touchProgress(id, x, y);
        }
    }

    @Override
    public void onTouchEventFinished(int token) {
        if (mView != null) {
            mView.touchFinish();
        }
    }

}
