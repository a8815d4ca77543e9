package jp.co.telvezo.orcp1.common;

/**
 * Enables echo with the default parameters and a callback that does nothing.
 */
public class EchoBuilderDefault implements Echo.IBuilder {
	@Override
	public Echo.ICallback getCallback() {
		return mCallback;
	}

	@Override
	public Echo.EchoParam getParam() {
		return new Echo.EchoParam();
	}

	private final Echo.ICallback mCallback = new Echo.ICallback() {
		@Override
		public void onEcho() {
		}
		@Override
		public void onDone( final int reason ) {
		}
	};
}
