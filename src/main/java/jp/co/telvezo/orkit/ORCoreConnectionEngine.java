/*
 * Adapts a connection to the engine contract: start opens it, stop closes it, cancel shuts it
 * down, and progress forwards the elapsed time. Each call returns the connection's result
 * unchanged, and a null connection is rejected at construction.
 */
package jp.co.telvezo.orkit;

public class ORCoreConnectionEngine implements IORCoreEngineBase {
    public ORCoreConnectionEngine(IORCoreConnection conn) {
        if (conn == null) {
            throw new IllegalArgumentException("conn must not be null.");
        }
        mConn = conn;
    }

    @Override
    public boolean start() {
        return mConn.open();
    }

    @Override
    public boolean stop() {
        return mConn.close();
    }

    @Override
    public boolean cancel() {
        return mConn.shutdown();
    }

    @Override
    public boolean progress(long elapsedMillis) {
        return mConn.progress(elapsedMillis);
    }

    private final IORCoreConnection mConn;
}
