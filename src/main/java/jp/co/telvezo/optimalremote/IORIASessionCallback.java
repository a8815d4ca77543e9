package jp.co.telvezo.optimalremote;

/**
 * Told when a session has opened its lobby, and once it has ended in any way.
 */
public interface IORIASessionCallback {

    void onOpen();

    void onComplete();
}
