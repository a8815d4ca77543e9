/*
 * Gives access to the native text chat message byte limits and bundles a send limit and a receive
 * limit into TextchatParam. Native verification checks both limits when a TextchatParam is
 * constructed, so an instance only ever holds accepted values. The no-argument constructor uses
 * the native default for both limits.
 */
package jp.co.telvezo.orcp1.common;

public final class Textchat {

	public static int getMessageBytesDefault() {
		return nativeGetMessageBytesDefault();
	}
	public static int getMessageBytesMax() {
		return nativeGetMessageBytesMax();
	}
	
	// パラメータ
	public static class TextchatParam {
		// コンストラクタ
		public TextchatParam(
			final int sendMessageBytesMax,
			final int recvMessageBytesMax )
		{
			// Each limit is checked on its own, the send limit first, so the exception names the
			// value that failed.
			if ( ! nativeVerifyMessageBytes( sendMessageBytesMax ) ) {
				throw new IllegalArgumentException( "sendMessageBytesMax is invalid." );
			}
			if ( ! nativeVerifyMessageBytes( recvMessageBytesMax ) ) {
				throw new IllegalArgumentException( "recvMessageBytesMax is invalid." );
			}
			mSendMessageBytesMax = sendMessageBytesMax;
			mRecvMessageBytesMax = recvMessageBytesMax;
		}
		public TextchatParam() {
			this( getMessageBytesDefault(), getMessageBytesDefault() );
		}
		
		// 送信メッセージバイト数
		public int getSendMessageBytexMax() {
			return mSendMessageBytesMax;
		}
		
		// 受信メッセージバイト数
		public int getRecvMessageBytexMax() {
			return mRecvMessageBytesMax;
		}
		
		// メンバ変数
		private final int mSendMessageBytesMax;
		private final int mRecvMessageBytesMax;
	}

	// ネイティブ
	private static native int nativeGetMessageBytesDefault();
	private static native int nativeGetMessageBytesMax();
	private static native boolean nativeVerifyMessageBytes( final int messageBytesMax );
}
