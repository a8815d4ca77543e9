package jp.co.telvezo.orcp1.host;

/**
 * Enables the timer with an update every second and a callback that does nothing.
 */
public class TimerBuilderDefault implements Timer.IBuilder {
	@Override
	public Timer.ICallback getCallback() {
		return mCallback;
	}

	@Override
	public int getUpdateSpanMillis() {
		return UPDATE_SPAN_MILLIS;
	}

	private final Timer.ICallback mCallback = new Timer.ICallback() {
		@Override
		public void onCreate( final Timer timer ) {
		}
		@Override
		public void onDestroy() {
		}
		@Override
		public void onVisibleChanged( final boolean visible ) {
		}
		@Override
		public void onUpdated( final int elapsedSeconds ) {
		}
		@Override
		public void onNotifyEvent( final int event ) {
		}
	};

	// 定数
	private static final int UPDATE_SPAN_MILLIS = 1000;
}
