package jp.co.telvezo.orb.host;

import jp.co.telvezo.orcp1.host.Point;
import jp.co.telvezo.ore1.host.widget.IPointView;

/**
 * Hands the in-process pointer channel to a point view through the same forwarding that the
 * service uses (DefaultHostPointStub), with no token.
 */
public class PointViewAdaptor implements Point.ICallback {

    private static final int TOKEN = 0;

    private final DefaultHostPointStub mStub;

    public PointViewAdaptor(IPointView pointView) {
        mStub = new DefaultHostPointStub(pointView);
    }

    @Override
    public void onCreate(Point point) {
        mStub.onCreate(TOKEN);
    }

    @Override
    public void onDestroy() {
        mStub.onDestroy(TOKEN);
    }

    @Override
    public void onStateChanged(int prevState, int currState) {
        mStub.onStateChanged(TOKEN, prevState, currState);
    }

    @Override
    public void onStarted() {
        mStub.onStarted(TOKEN);
    }

    @Override
    public void onStopped() {
        mStub.onStopped(TOKEN);
    }

    @Override
    public void onShow(int form, int x, int y) {
        mStub.onShow(TOKEN, form, x, y);
    }

    @Override
    public void onHide() {
        mStub.onHide(TOKEN);
    }

    @Override
    public void onMove(int x, int y) {
        mStub.onMove(TOKEN, x, y);
    }
}
