/*
 * Supplies default desktop parameters for host sessions and otherwise ignores session events. When
 * asked for defaults, it sets key 6 to 1 and key 4 to an initial scale taken from the window
 * manager. Lifecycle, scheme and throughput callbacks have empty bodies.
 */
package jp.co.telvezo.orb.host;

import android.util.SparseIntArray;
import android.view.WindowManager;

import jp.co.telvezo.android.framebuffer.FrameBufferScaler;
import jp.co.telvezo.ore1.host.service.HostSessionStub;

public class DefaultHostSessionStub implements HostSessionStub.ICallback {

    private final WindowManager mWM;

    public DefaultHostSessionStub(WindowManager wm) {
        mWM = wm;
    }

    @Override
    public void onSetupDesktopDefaultUint32Params(SparseIntArray defaultParams) {
        defaultParams.append(6, 1);
        defaultParams.append(4, getInitialScale());
    }

    @Override
    public void onCreate(int token) {

    }

    @Override
    public void onDestroy(int token) {

    }

    @Override
    public void onStateChanged(
            int token,
            int prev,
            int current
    ) {

    }

    @Override
    public void onScheme(int token, int scheme) {
    }

    @Override
    public void onUpdateChunkThroughput(
            int token,
            int sumMillis,
            int sumBytes,
            int lastMillis,
            int lastBytes
    ) {

    }

    /**
     * The cast to int drops any fractional part, so a scale of 1.75 becomes 1; subclasses can
     * override this to change the value.
     */
    protected int getInitialScale() {
        return (int) FrameBufferScaler.getScaledReasonableScale(mWM);
    }

}
