package jp.co.telvezo.orb.host;

import jp.co.telvezo.ore1.host.service.HostTextchatStub;

/**
 * Text chat messages are received and discarded.
 */
public class DefaultHostTextchatStub implements HostTextchatStub.ICallback {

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

    @Override
    public void onMessage(
            int state,
            String utf8message
    ) {
    }
}
