/*
 * Implements the host echo callback with empty bodies, so echo and completion notifications are
 * ignored.
 */
package jp.co.telvezo.orb.host;

import jp.co.telvezo.ore1.host.service.HostEchoStub;

public class DefaultHostEchoStub implements HostEchoStub.ICallback {


    @Override
    public void onEcho(int token) {
    }

    @Override
    public void onDone(int token, int reason) {
    }

}
