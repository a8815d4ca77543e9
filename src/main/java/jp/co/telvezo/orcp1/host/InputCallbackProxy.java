package jp.co.telvezo.orcp1.host;

/**
 * Forwards callbacks to a target that can be replaced at any time; events are dropped while no
 * target is set.
 */
public class InputCallbackProxy implements Input.ICallback {
	public void setCallback( final Input.ICallback callback ) {
		synchronized ( this ) {
			mCallback = callback;
		}
	}

	@Override
	public void onCreate( final Input input ) {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onCreate( input );
			}
		}
	}

	@Override
	public void onDestroy() {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onDestroy();
			}
		}
	}

	@Override
	public void onStateChanged( final int state ) {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onStateChanged( state );
			}
		}
	}

	@Override
	public void onMouseEvent( final int flags, final int buttons, final int x, final int y ) {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onMouseEvent( flags, buttons, x, y );
			}
		}
	}

	@Override
	public void onKeyboardEvent( final boolean down, final int code ) {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onKeyboardEvent( down, code );
			}
		}
	}

	@Override
	public void onWheelEvent( final int distance ) {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onWheelEvent( distance );
			}
		}
	}

	@Override
	public void onCtrlAltDelEvent() {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onCtrlAltDelEvent();
			}
		}
	}

	@Override
	public void onClipboardTextEvent( final int codePage, final byte[] source ) {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onClipboardTextEvent( codePage, source );
			}
		}
	}

	@Override
	public void onTouchEventStarted( final int flags, final int width, final int height ) {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onTouchEventStarted( flags, width, height );
			}
		}
	}

	@Override
	public void onTouchEventProgress( final int id, final int x, final int y ) {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onTouchEventProgress( id, x, y );
			}
		}
	}

	@Override
	public void onTouchEventFinished() {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onTouchEventFinished();
			}
		}
	}

	// メンバ変数
	private Input.ICallback mCallback;
}
