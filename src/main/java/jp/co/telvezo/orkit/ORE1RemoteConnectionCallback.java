/*
 * A callback contract of five methods: creation, destruction with a forced flag, state transitions
 * as previous and next ints, connect expiry, and an upcoming connect with a count.
 */
package jp.co.telvezo.orkit;

public interface ORE1RemoteConnectionCallback {
    public abstract void remoteConnectionDidCreate();
    public abstract void remoteConnectionDidDestroy(boolean isForced);

    public abstract void remoteConnectionDidStateChanged(int prev, int next);
    public abstract void remoteConnectionDidExpireToConnect();

    public abstract void remoteConnectionWillConnect(int count);
}
