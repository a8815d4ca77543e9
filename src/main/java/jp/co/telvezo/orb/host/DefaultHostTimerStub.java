package jp.co.telvezo.orb.host;

import jp.co.telvezo.ore1.host.service.HostTimerStub;

/**
 * Timer visibility, updates and events are ignored.
 */
public class DefaultHostTimerStub implements HostTimerStub.ICallback {

    @Override
    public void onCreate(int state) {
    }

    @Override
    public void onDestroy(int state) {
    }

    @Override
    public void onVisibleChanged(
            int state,
            boolean visibled
    ) {
    }

    @Override
    public void onUpdated(
            int state,
            int elapsedSeconds
    ) {
    }

    @Override
    public void onNotifyEvent(
            int state,
            int event
    ) {
    }

}
