package jp.co.telvezo.orcp1.common;

/**
 * Empty implementation of every callback, so a subclass overrides only the ones it needs.
 */
public class RtcCallback implements Rtc.ICallback {
	public void onCreate( final Rtc rtc ) {
	}
	public void onDestroy() {
	}
	public void onStateChanged( final int from, final int to ) {
	}
}
