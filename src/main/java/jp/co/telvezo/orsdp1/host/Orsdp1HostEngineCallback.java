/*
 * Base implementation of Orsdp1HostEngine.ICallback in which every event method does nothing. A
 * subclass overrides only the events it handles and can be passed wherever the engine or builder
 * needs a callback.
 */
package jp.co.telvezo.orsdp1.host;

/**
 * Orsdp1 通信イベントの通知を受け取るクラスです。
 */
public class Orsdp1HostEngineCallback implements Orsdp1HostEngine.ICallback {

    public Orsdp1HostEngineCallback() {

    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStateChanged(int oldState, int newState) {

    }

    @Override
    public void onReserve(Orsdp1HostReserveResult result) {

    }

    @Override
    public void onNeedAccept(String peerName) {

    }

    @Override
    public void onResolve(Orsdp1HostResolveResult result) {

    }

    @Override
    public void onRevoke(int errorCode, int httpErrorCode, int webErrorCode) {

    }

    @Override
    public void onCancel(int errorCode, int httpErrorCode, int webErrorCode) {

    }

    /**
     * The three failure events share one shape: an error number plus HTTP and web error codes.
     */
    @Override
    public void onReserveFailed(int errorNum, int httpErrorCode, int webErrorCode) {

    }

    @Override
    public void onResolveFailed(int errorNum, int httpErrorCode, int webErrorCode) {

    }

    @Override
    public void onAcceptFailed(int errorNum, int httpErrorCode, int webErrorCode) {

    }

}
