/*
 * Passes every engine event straight to one delegate fixed at construction. It adds no locking and
 * no null checks, so each call runs on the caller's thread and any exception from the delegate
 * reaches the caller. The delegate cannot be replaced afterwards.
 */
package jp.co.telvezo.orsdp1.host;

public class Orsdp1HostEngineCallbackWrapper implements
		Orsdp1HostEngine.ICallback {

	private final Orsdp1HostEngine.ICallback mCallback;

	public Orsdp1HostEngineCallbackWrapper(Orsdp1HostEngine.ICallback callback) {
		// Rejecting null here is what lets every event method below call mCallback without a
		// check.
		if (callback == null) {
			throw new IllegalArgumentException("callback must be not null.");
		}

		mCallback = callback;
	}

	@Override
	public void onCreate() {
		// Each method is a direct one-line pass-through with the same arguments.
		mCallback.onCreate();
	}

	@Override
	public void onDestroy() {
		mCallback.onDestroy();
	}

	@Override
	public void onStateChanged(int prev, int next) {
		mCallback.onStateChanged(prev, next);
	}

	@Override
	public void onReserve(Orsdp1HostReserveResult result) {
		mCallback.onReserve(result);
	}

	@Override
	public void onNeedAccept(String peerName) {
		mCallback.onNeedAccept(peerName);
	}

	@Override
	public void onResolve(Orsdp1HostResolveResult result) {
		mCallback.onResolve(result);
	}

	@Override
	public void onRevoke(int errorCode, int httpStatusCode, int serverErrorCode) {
		mCallback.onRevoke(errorCode, httpStatusCode, serverErrorCode);
	}

	@Override
	public void onCancel(int errorCode, int httpStatusCode, int serverErrorCode) {
		mCallback.onCancel(errorCode, httpStatusCode, serverErrorCode);
	}

	@Override
	public void onReserveFailed(int errorCode, int httpStatusCode,
			int serverErrorCode) {
		mCallback.onReserveFailed(errorCode, httpStatusCode, serverErrorCode);
	}

	@Override
	public void onResolveFailed(int errorCode, int httpStatusCode,
			int serverErrorCode) {
		mCallback.onResolveFailed(errorCode, httpStatusCode, serverErrorCode);
	}

	@Override
	public void onAcceptFailed(int errorCode, int httpStatusCode,
			int serverErrorCode) {
		mCallback.onAcceptFailed(errorCode, httpStatusCode, serverErrorCode);
	}
}
