/*
 * Forwards Tlvx callbacks to a replaceable delegate and keeps the Tlvx handle from onCreate until
 * onDestroy. Every method locks on the proxy, so the delegate can be swapped from another thread.
 * Delegate callbacks run while that lock is held.
 */
package jp.co.telvezo.orcp1.common;

public class TlvxCallbackProxy implements Tlvx.ICallback {
	public TlvxCallbackProxy() {
		this( null );
	}
	public TlvxCallbackProxy( final Tlvx.ICallback callback ) {
		setCallback( callback );
	}

	public void setCallback( final Tlvx.ICallback callback ) {
		synchronized ( this ) {
			mCallback = callback;
		}
	}
	
	public Tlvx getHandle() {
		synchronized ( this ) {
			return mHandle;
		}
	}
	
	// onCreateコールバック
	@Override
	public void onCreate( final Tlvx tlvx ) {
		synchronized ( this ) {
			// The handle is stored before forwarding, even when no delegate is set, so getHandle
			// works without one.
			mHandle = tlvx;
			if ( mCallback != null ) {
				mCallback.onCreate( tlvx );
			}
		}
	}
	
	// onDestroyコールバック
	@Override
	public void onDestroy() {
		synchronized ( this ) {
			// The handle is cleared before the delegate is told, so getHandle already returns null
			// during onDestroy.
			mHandle = null;
			if ( mCallback != null ) {
				mCallback.onDestroy();
			}
		}
	}
	
	// onReceiveコールバック
	@Override
	public void onReceive( final int type, final byte[] value ) {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onReceive( type, value );
			}
		}
	}
	
	// onSendコールバック
	@Override
	public void onSend( final int id, final int type, final int len ) {
		synchronized ( this ) {
			if ( mCallback != null ) {
				mCallback.onSend( id, type, len );
			}
		}
	}
	
	// メンバ変数
	private Tlvx.ICallback	mCallback;
	private Tlvx			mHandle;
}
