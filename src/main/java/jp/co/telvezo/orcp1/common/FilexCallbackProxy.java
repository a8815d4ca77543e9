package jp.co.telvezo.orcp1.common;

/**
 * Forwards callbacks to a target that can be replaced at any time; events are dropped while no
 * target is set.
 */
public class FilexCallbackProxy implements Filex.ICallback {
	public void setCallback( final Filex.ICallback callback ) {
		synchronized ( this ) {
			mCallback = callback;
		}
	}

	@Override
	public void onCreate( final Filex filex ) {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onCreate( filex );
			}
		}
	}

	@Override
	public void onDestroy( final Filex filex ) {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onDestroy( filex );
			}
		}
	}

	// メンバ変数
	private Filex.ICallback mCallback;
}
