package jp.co.telvezo.orcp1.common;

import android.content.Context;

/**
 * Voice (and video) call channel of a session. Each operation returns what the native side
 * reports: true when it was done, or the state that was asked for.
 */
public class Rtc {
	public static interface ICallback {
		public void onCreate( final Rtc rtc );
		public void onDestroy();
		public void onStateChanged( final int from, final int to );
	}

	/**
	 * A source of local video frames for the call.
	 */
	public static interface IVideoCapturer {
	}

	/**
	 * Makes a renderer for each remote video track; the renderer is handed every frame.
	 */
	public static interface IVideoRendererFactory {
		public IVideoRenderer createRenderer();
	}

	public static interface IVideoRenderer {
		public void renderFrame( final RtcVideoFrame frame );
	}

	/**
	 * Must run once before any session uses RTC; 0 means the platform parts were set up.
	 */
	public static int initAndroidGlobals( final Context context ) {
		return nativeInitAndroidGlobals( context );
	}

	// コンストラクタ
	private Rtc( final long objectId ) {
		if ( objectId == 0 ) {
			throw new IllegalArgumentException( "objectId is 0." );
		}
		mObjectId = objectId;
	}

	// 設定
	public boolean canOperate( final int op ) {
		return canOperate( mObjectId, op );
	}
	public boolean configurePreferIsac16k( final boolean enabled ) {
		return configurePreferIsac16k( mObjectId, enabled );
	}
	public boolean configureAutoOfferEnabled( final boolean enabled ) {
		return configureAutoOfferEnabled( mObjectId, enabled );
	}
	public boolean configureAutoAcceptEnabled( final boolean enabled ) {
		return configureAutoAcceptEnabled( mObjectId, enabled );
	}
	public boolean configureAutoAnswerEnabled( final boolean enabled ) {
		return configureAutoAnswerEnabled( mObjectId, enabled );
	}
	public boolean setProxy( final String userAgent, final String hostname, final int portNumber,
			final String username, final String password ) {
		return setProxy( mObjectId, userAgent, hostname, portNumber, username, password );
	}
	public boolean setTrickleICEEnabled( final boolean enabled ) {
		return setTrickleICEEnabled( mObjectId, enabled );
	}
	public boolean addVideoCapturer( final IVideoCapturer capturer ) {
		return addVideoCapturer( mObjectId, capturer );
	}
	public boolean setRendererFactory( final IVideoRendererFactory factory ) {
		return setRendererFactory( mObjectId, factory );
	}

	// 通話
	public boolean open( final String ices ) {
		return open( mObjectId, ices );
	}
	public boolean accept( final boolean open ) {
		return accept( mObjectId, open );
	}
	public boolean offer() {
		return offer( mObjectId );
	}
	public boolean answer() {
		return answer( mObjectId );
	}
	public boolean hangUp() {
		return hangUp( mObjectId );
	}

	// 音声トラック
	public boolean getLocalAudioTrackEnabled( final int id, final int number ) {
		return getLocalAudioTrackEnabled( mObjectId, id, number );
	}
	public boolean setLocalAudioTrackEnabled( final int id, final int number, final boolean enable ) {
		return setLocalAudioTrackEnabled( mObjectId, id, number, enable );
	}
	public boolean getRemoteAudioTrackEnabled( final int id, final int number ) {
		return getRemoteAudioTrackEnabled( mObjectId, id, number );
	}
	public boolean setRemoteAudioTrackEnabled( final int id, final int number, final boolean enable ) {
		return setRemoteAudioTrackEnabled( mObjectId, id, number, enable );
	}
	public boolean getLocalPrimaryAudioTrackEnabled() {
		return getLocalPrimaryAudioTrackEnabled( mObjectId );
	}
	public boolean setLocalPrimaryAudioTrackEnabled( final boolean enable ) {
		return setLocalPrimaryAudioTrackEnabled( mObjectId, enable );
	}
	public boolean getRemotePrimaryAudioTrackEnabled() {
		return getRemotePrimaryAudioTrackEnabled( mObjectId );
	}
	public boolean setRemotePrimaryAudioTrackEnabled( final boolean enable ) {
		return setRemotePrimaryAudioTrackEnabled( mObjectId, enable );
	}

	// ネイティブ
	private static native int nativeInitAndroidGlobals( final Context context );
	private static native boolean canOperate( final long objectId, final int op );
	private static native boolean configurePreferIsac16k( final long objectId, final boolean enabled );
	private static native boolean configureAutoOfferEnabled( final long objectId, final boolean enabled );
	private static native boolean configureAutoAcceptEnabled( final long objectId, final boolean enabled );
	private static native boolean configureAutoAnswerEnabled( final long objectId, final boolean enabled );
	private static native boolean setProxy( final long objectId, final String userAgent, final String hostname,
			final int portNumber, final String username, final String password );
	private static native boolean setTrickleICEEnabled( final long objectId, final boolean enabled );
	private static native boolean addVideoCapturer( final long objectId, final IVideoCapturer capturer );
	private static native boolean setRendererFactory( final long objectId, final IVideoRendererFactory factory );
	private static native boolean open( final long objectId, final String ices );
	private static native boolean accept( final long objectId, final boolean open );
	private static native boolean offer( final long objectId );
	private static native boolean answer( final long objectId );
	private static native boolean hangUp( final long objectId );
	private static native boolean getLocalAudioTrackEnabled( final long objectId, final int id, final int number );
	private static native boolean setLocalAudioTrackEnabled( final long objectId, final int id, final int number, final boolean enable );
	private static native boolean getRemoteAudioTrackEnabled( final long objectId, final int id, final int number );
	private static native boolean setRemoteAudioTrackEnabled( final long objectId, final int id, final int number, final boolean enable );
	private static native boolean getLocalPrimaryAudioTrackEnabled( final long objectId );
	private static native boolean setLocalPrimaryAudioTrackEnabled( final long objectId, final boolean enable );
	private static native boolean getRemotePrimaryAudioTrackEnabled( final long objectId );
	private static native boolean setRemotePrimaryAudioTrackEnabled( final long objectId, final boolean enable );

	// メンバ変数
	private final long mObjectId;
}
