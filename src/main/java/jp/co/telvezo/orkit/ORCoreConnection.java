/*
 * Forwards each connection call unchanged to an implementation fixed at construction. A null
 * implementation is rejected up front, so no later call needs a null check.
 */
package jp.co.telvezo.orkit;

public class ORCoreConnection implements IORCoreConnection {
    public ORCoreConnection(IORCoreConnection impl) {
        if (impl == null)
            throw new IllegalArgumentException("impl must be not null.");

        mImpl = impl;
    }

    @Override
    public boolean open() {
        return mImpl.open();
    }

    @Override
    public boolean close() {
        return mImpl.close();
    }

    @Override
    public boolean shutdown() {
        return mImpl.shutdown();
    }

    @Override
    public boolean progress(long elapsedMillis) {
        return mImpl.progress(elapsedMillis);
    }

    private final IORCoreConnection mImpl;
}
