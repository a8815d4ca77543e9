/*
 * Implements the host timer callback with empty bodies. Visibility changes, elapsed-second
 * updates, notified events and lifecycle calls are all ignored.
 */
package jp.co.telvezo.orb.host;

import jp.co.telvezo.ore1.host.service.HostTimerStub;

public class DefaultHostTimerStub implements HostTimerStub.ICallback {

    @Override
    public void onCreate(int token) {
    }

    @Override
    public void onDestroy(int token) {
    }

    @Override
    public void onVisibleChanged(
            int token,
            boolean visibled
    ) {
    }

    @Override
    public void onUpdated(
            int token,
            int elapsedSeconds
    ) {
    }

    @Override
    public void onNotifyEvent(
            int token,
            int event
    ) {
    }

}
