package jp.co.telvezo.orcp1.host;

/**
 * Empty implementation of every callback, so a subclass overrides only the ones it needs.
 */
public class SupportLogCallback implements SupportLog.ICallback {
	public void onCreate( final SupportLog supportLog ) {
	}
	public void onDestroy() {
	}
}
