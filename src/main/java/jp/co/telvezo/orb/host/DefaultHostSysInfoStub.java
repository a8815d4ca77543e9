package jp.co.telvezo.orb.host;

import jp.co.telvezo.ore1.host.service.HostSysInfoStub;

/**
 * System info lifecycle callbacks are ignored.
 */
public class DefaultHostSysInfoStub implements HostSysInfoStub.ICallback {

    @Override
    public void onCreate(int state) {
    }

    @Override
    public void onDestroy(int state) {
    }

    @Override
    public void onStateChanged(
            int state,
            int prev,
            int current
    ) {
    }

}
