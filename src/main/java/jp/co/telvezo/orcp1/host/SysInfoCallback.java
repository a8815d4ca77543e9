package jp.co.telvezo.orcp1.host;

/**
 * Empty implementation of every callback, so a subclass overrides only the ones it needs.
 */
public class SysInfoCallback implements SysInfo.ICallback {
	public void onCreate( final SysInfo sysInfo ) {
	}
	public void onDestroy() {
	}
	public void onStateChanged( final int prev, final int current ) {
	}
}
