/*
 * Implements every Tlvx callback as a no-op, so subclasses override only the events they need.
 */
package jp.co.telvezo.orcp1.common;

public class TlvxCallback implements Tlvx.ICallback {
	public void onCreate( final Tlvx tlvx ) {
	}
	public void onDestroy() {
	}
	public void onReceive( final int type, final byte[] value ) {
	}
	public void onSend( final int id, final int type, final int len ) {
	}
}
