/*
 * Wraps one Host built from a HostBuilder that must carry a callback. open builds the Host, and
 * close releases it so another open can build again with the same builder. shutdown asks the live
 * Host to shut down but keeps it until close. close, shutdown and progress return false while no
 * Host exists, and progress narrows the elapsed time to int before passing it on.
 */
package jp.co.telvezo.orkit;

import jp.co.telvezo.ore1.host.Host;
import jp.co.telvezo.ore1.host.HostBuilder;

public class ORE1HostRemoteConnection implements IORCoreConnection {
    public ORE1HostRemoteConnection(HostBuilder builder) {
        if (builder == null)
            throw new IllegalArgumentException("builder must be not null.");

        if (builder.getCallback() == null)
            throw new IllegalArgumentException("builder must have callback.");

        mBuilder = builder;
    }

    public HostBuilder getBuilder() {
        // ORE1HostConnection keeps this builder so a later remote stage can reuse it.
        return mBuilder;
    }

    @Override
    public boolean open() {
        if (mHost != null) {
            return false;
        }
        mHost = mBuilder.build();
        return true;
    }

    @Override
    public boolean close() {
        if (mHost == null) {
            return false;
        }
        mHost.close();
        mHost = null;
        return true;
    }

    @Override
    public boolean shutdown() {
        if (mHost == null) {
            return false;
        }
        mHost.shutdown();
        return true;
    }

    @Override
    public boolean progress(long elapsedMillis) {
        if (mHost == null) {
            return false;
        }
        return mHost.progress((int)elapsedMillis);
    }

    private final HostBuilder mBuilder;
    private Host mHost = null;
}
