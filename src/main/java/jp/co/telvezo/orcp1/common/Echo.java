package jp.co.telvezo.orcp1.common;

/**
 * Echo protocol: the peer's echo requests are answered by the engine, and the callback hears of
 * each one and of the end of the channel. No handle is handed out.
 */
public class Echo {
	public static interface ICallback {
		public void onEcho();
		public void onDone( final int reason );
	}

	// パラメータ
	public static interface IBuilder {
		public ICallback getCallback();
		public EchoParam getParam();
	}

	public static class EchoParam {
	}
}
