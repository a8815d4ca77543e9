/*
 * Implements the host shell callback with empty bodies, so command lines given to onExecute and
 * onProcessOpen are not run.
 */
package jp.co.telvezo.orb.host;

import jp.co.telvezo.ore1.host.service.HostShellStub;

public class DefaultHostShellStub implements HostShellStub.ICallback {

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
    public void onExecute(
            int token,
            String commandLine
    ) {
    }

    @Override
    public void onProcessOpen(
            int token,
            String commandLine
    ) {
    }

    /**
     * Process close, like the lifecycle and state events, is ignored.
     */
    @Override
    public void onProcessClose(int token) {
    }

}
