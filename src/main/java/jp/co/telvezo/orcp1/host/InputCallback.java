package jp.co.telvezo.orcp1.host;

/**
 * Empty implementation of every callback, so a subclass overrides only the ones it needs.
 */
public class InputCallback implements Input.ICallback {
	public void onCreate( final Input input ) {
	}
	public void onDestroy() {
	}
	public void onStateChanged( final int state ) {
	}
	public void onMouseEvent( final int flags, final int buttons, final int x, final int y ) {
	}
	public void onKeyboardEvent( final boolean down, final int code ) {
	}
	public void onWheelEvent( final int distance ) {
	}
	public void onCtrlAltDelEvent() {
	}
	public void onClipboardTextEvent( final int codePage, final byte[] source ) {
	}
	public void onTouchEventStarted( final int flags, final int width, final int height ) {
	}
	public void onTouchEventProgress( final int id, final int x, final int y ) {
	}
	public void onTouchEventFinished() {
	}
}
