package jp.co.telvezo.orb.host;

import jp.co.telvezo.ore1.host.service.HostRtcStub;

/**
 * RTC lifecycle callbacks are ignored; calls are answered by the remote client through IHostRtc.
 */
public class DefaultHostRtcStub implements HostRtcStub.ICallback {

    @Override
    public void onCreate(int token) {
    }

    @Override
    public void onDestroy(int token) {
    }

    @Override
    public void onStateChanged(int token, int prev, int current) {
    }

}
