/*
 * Implements the host text-chat callback with empty bodies. Messages passed to onMessage are
 * dropped, and so are lifecycle and state events.
 */
package jp.co.telvezo.orb.host;

import jp.co.telvezo.ore1.host.service.HostTextchatStub;

public class DefaultHostTextchatStub implements HostTextchatStub.ICallback {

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
    public void onMessage(
            int token,
            String utf8message
    ) {
    }
}
