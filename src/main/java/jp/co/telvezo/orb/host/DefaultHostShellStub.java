package jp.co.telvezo.orb.host;

import jp.co.telvezo.ore1.host.service.HostShellStub;

/**
 * Shell commands and process requests are received but never run.
 */
public class DefaultHostShellStub implements HostShellStub.ICallback {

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
    public void onExecute(
            int state,
            String commandLine
    ) {
    }

    @Override
    public void onProcessOpen(
            int state,
            String commandLine
    ) {
    }

    @Override
    public void onProcessClose(int state) {
    }

}
