package jp.co.telvezo.orcp1.host;

/**
 * Remote input channel: the peer asks for control, the host accepts or denies, and accepted
 * mouse, keyboard and touch events arrive through the callback. Each operation returns true when
 * the native side reports success.
 */
public class Input {
	/**
	 * States 0 and 1 mean a request is waiting for a decision.
	 */
	public static interface ICallback {
		public void onCreate( final Input input );
		public void onDestroy();
		public void onStateChanged( final int state );
		public void onMouseEvent( final int flags, final int buttons, final int x, final int y );
		public void onKeyboardEvent( final boolean down, final int code );
		public void onWheelEvent( final int distance );
		public void onCtrlAltDelEvent();
		public void onClipboardTextEvent( final int codePage, final byte[] source );
		public void onTouchEventStarted( final int flags, final int width, final int height );
		public void onTouchEventProgress( final int id, final int x, final int y );
		public void onTouchEventFinished();
	}

	// コンストラクタ
	private Input( final long objectId ) {
		if ( objectId == 0 ) {
			throw new IllegalArgumentException( "objectId is 0." );
		}
		mObjectId = objectId;
	}

	// 操作
	public boolean accept() {
		return accept( mObjectId ) == 0;
	}
	public boolean deny() {
		return deny( mObjectId ) == 0;
	}
	public boolean abort() {
		return abort( mObjectId ) == 0;
	}
	public boolean resume() {
		return resume( mObjectId ) == 0;
	}
	public boolean enableAcceptAutomatically( final boolean enabled ) {
		return enableAcceptAutomatically( mObjectId, enabled ) == 0;
	}
	public boolean enableTouch( final boolean enabled ) {
		return enableTouch( mObjectId, enabled ) == 0;
	}

	// パラメータ
	public static interface IBuilder {
		public ICallback getCallback();
		public Param getParam();
	}

	public static class Param {
		public Param( final boolean acceptAutomaticallyEnabled, final boolean touchEnabled ) {
			this.acceptAutomaticallyEnabled = acceptAutomaticallyEnabled;
			this.touchEnabled = touchEnabled;
		}
		/**
		 * Every request asks for a decision, and touch events are off.
		 */
		public Param() {
			this( false, false );
		}

		// メンバ変数
		public final boolean acceptAutomaticallyEnabled;
		public final boolean touchEnabled;
	}

	// ネイティブ
	private static native int accept( final long objectId );
	private static native int deny( final long objectId );
	private static native int abort( final long objectId );
	private static native int resume( final long objectId );
	private static native int enableAcceptAutomatically( final long objectId, final boolean enabled );
	private static native int enableTouch( final long objectId, final boolean enabled );

	// メンバ変数
	private final long mObjectId;
}
