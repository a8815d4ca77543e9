package jp.co.telvezo.orcp1.common;

/**
 * Forwards callbacks to a target that can be replaced at any time; events are dropped while no
 * target is set.
 */
public class RtcCallbackProxy implements Rtc.ICallback {
	public void setCallback( final Rtc.ICallback callback ) {
		synchronized ( this ) {
			mCallback = callback;
		}
	}

	@Override
	public void onCreate( final Rtc rtc ) {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onCreate( rtc );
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
	public void onStateChanged( final int from, final int to ) {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onStateChanged( from, to );
			}
		}
	}

	// メンバ変数
	private Rtc.ICallback mCallback;
}
