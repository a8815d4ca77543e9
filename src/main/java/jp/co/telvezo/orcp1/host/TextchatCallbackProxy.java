package jp.co.telvezo.orcp1.host;

/**
 * Forwards callbacks to a target that can be replaced at any time; events are dropped while no
 * target is set.
 */
public class TextchatCallbackProxy implements Textchat.ICallback {
	public void setCallback( final Textchat.ICallback callback ) {
		synchronized ( this ) {
			mCallback = callback;
		}
	}

	@Override
	public void onCreate( final Textchat textchat ) {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onCreate( textchat );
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
	public void onStateChanged( final int prev, final int current ) {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onStateChanged( prev, current );
			}
		}
	}

	@Override
	public void onMessage( final String message ) {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onMessage( message );
			}
		}
	}

	// メンバ変数
	private Textchat.ICallback mCallback;
}
