/*
 * Wraps one Orsdp1HostEngine built from the given builder. open builds it, close closes and drops
 * it so open can build again, and progress forwards the elapsed time narrowed to int. shutdown and
 * the controller's decline both call cancel on the engine, while accept forwards to the engine's
 * accept; each of these returns false when no engine exists. The controller is a single object
 * that reads mEngine on every call, so it stays valid across open and close.
 */
package jp.co.telvezo.orkit;

import jp.co.telvezo.orsdp1.host.Orsdp1HostEngine;
import jp.co.telvezo.orsdp1.host.Orsdp1HostEngineBuilder;

public class ORE1HostServerConnection implements IORCoreConnection {
    public ORE1HostServerConnection(Orsdp1HostEngineBuilder builder) {
        mBuilder = builder;
    }

    @Override
    public boolean open() {
        if (mEngine != null) {
            return false;
        }
        mEngine = mBuilder.build();
        return true;
    }

    @Override
    public boolean close() {
        if (mEngine == null) {
            return false;
        }
        mEngine.close();
        mEngine = null;
        return true;
    }

    @Override
    public boolean shutdown() {
        if (mEngine == null) {
            return false;
        }
        mEngine.cancel();
        return true;
    }

    @Override
    public boolean progress(long elapsedMillis) {
        if (mEngine == null) {
            return false;
        }
        return mEngine.progress((int)elapsedMillis);
    }

    public interface IController {
        /**
         *
         * @return true:成功
         */
        public boolean accept();

        /**
         *
         * @return true:成功
         */
        public boolean decline();
    }

    public IController getController() {
        return mController;
    }

    private final Orsdp1HostEngineBuilder mBuilder;
    private Orsdp1HostEngine mEngine = null;

    /**
     * Reads mEngine at call time, so a controller obtained before open or after close returns
     * false instead of acting.
     */
    private final IController mController = new IController() {
        @Override
        public boolean accept() {
            if (mEngine == null) {
                return false;
            }
            return mEngine.accept();
        }

        @Override
        public boolean decline() {
            if (mEngine == null) {
                return false;
            }
            mEngine.cancel();
            return true;
        }
    };
}
