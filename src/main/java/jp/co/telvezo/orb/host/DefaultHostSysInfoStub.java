/*
 * Implements the host system-info callback with empty bodies, so creation, destruction and state
 * changes are ignored.
 */
package jp.co.telvezo.orb.host;

import jp.co.telvezo.ore1.host.service.HostSysInfoStub;

public class DefaultHostSysInfoStub implements HostSysInfoStub.ICallback {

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

}
