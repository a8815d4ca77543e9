/*
 * Implements the host reboot callback with empty bodies, so lifecycle and state events are
 * ignored.
 */
package jp.co.telvezo.orb.host;

import jp.co.telvezo.ore1.host.service.HostRebootStub;

public class DefaultHostRebootStub implements HostRebootStub.ICallback {

    @Override
    public void onCreate(int token) {
    }

    @Override
    public void onDestroy(int token) {
    }

    @Override
    public void onStateChanged(int token, int prev, int current) {
    }

    /**
     * The auto-accept flag and mode carried by reboot requests and ready notifications go unused
     * here.
     */
    @Override
    public void onRequested(
            int token,
            boolean autoAcceptsRemoteControlAfterReboot,
            int mode
    ) {
    }

    @Override
    public void onReadyToReboot(
            int token,
            boolean autoAcceptsRemoteControlAfterReboot,
            int mode
    ) {
    }

}
