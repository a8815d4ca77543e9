package jp.co.telvezo.orb.host;

import jp.co.telvezo.orcp1.host.Paint;
import jp.co.telvezo.ore1.host.widget.IPaintView;

/**
 * Hands the in-process paint channel to a paint view through the same forwarding that the service
 * uses (DefaultHostPaintStub), with no token.
 */
public class PaintViewAdaptor implements Paint.ICallback {

    private static final int TOKEN = 0;

    private final DefaultHostPaintStub mStub;

    public PaintViewAdaptor(IPaintView paintView) {
        mStub = new DefaultHostPaintStub(paintView);
    }

    @Override
    public void onCreate(Paint paint) {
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
    public void onPress(int x, int y) {
        mStub.onPress(TOKEN, x, y);
    }

    @Override
    public void onMove(int x, int y) {
        mStub.onMove(TOKEN, x, y);
    }

    @Override
    public void onRelease(int x, int y) {
        mStub.onRelease(TOKEN, x, y);
    }

    @Override
    public void onClear() {
        mStub.onClear(TOKEN);
    }
}
