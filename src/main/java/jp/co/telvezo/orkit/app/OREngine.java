/*
 * Abstract base that ties an ORCoreEngine to an ORE1HostConnection and to the host protocol
 * channels. Each start builds a new connection and installs it as the core engine's
 * implementation; the lifecycle calls then delegate to the core engine. The SDP and host callback
 * proxies are created once and shared by every connection, so the callback setters and the view
 * setup methods can swap listeners at any time. When the host builder is set up, every non-null
 * protocol factory result enables its channel.
 */
package jp.co.telvezo.orkit.app;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.WindowManager;

import jp.co.telvezo.android.framebuffer.FrameBufferScaler;
import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.orb.host.PaintViewAdaptor;
import jp.co.telvezo.orb.host.PointViewAdaptor;
import jp.co.telvezo.orcp1.common.Echo;
import jp.co.telvezo.orcp1.common.Filex;
import jp.co.telvezo.orcp1.common.FilexCallbackProxy;
import jp.co.telvezo.orcp1.common.Rtc;
import jp.co.telvezo.orcp1.common.RtcCallbackProxy;
import jp.co.telvezo.orcp1.common.Tlvx;
import jp.co.telvezo.orcp1.common.TlvxCallbackProxy;
import jp.co.telvezo.orcp1.host.Input;
import jp.co.telvezo.orcp1.host.InputCallbackProxy;
import jp.co.telvezo.orcp1.host.SupportLog;
import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.orcp1.host.Textchat;
import jp.co.telvezo.orcp1.host.TextchatCallbackProxy;
import jp.co.telvezo.orcp1.host.Timer;
import jp.co.telvezo.orcp1.host.UrlPush;
import jp.co.telvezo.ore1.host.Host;
import jp.co.telvezo.ore1.host.HostBuilder;
import jp.co.telvezo.ore1.host.HostCallbackProxy;
import jp.co.telvezo.ore1.host.widget.IPaintView;
import jp.co.telvezo.ore1.host.widget.IPointView;
import jp.co.telvezo.orkit.ORCoreConnectionEngine;
import jp.co.telvezo.orkit.ORCoreEngine;
import jp.co.telvezo.orkit.ORE1HostConnection;
import jp.co.telvezo.orkit.ORLobby;
import jp.co.telvezo.orkit.ORLobbyListenerAdaptor;
import jp.co.telvezo.orkit.ORRoom;
import jp.co.telvezo.orkit.ORRoomListenerAdaptor;
import jp.co.telvezo.orkit.ui.ORLobbyView;
import jp.co.telvezo.orkit.ui.ORLobbyViewAdaptor;
import jp.co.telvezo.orkit.ui.ORRoomView;
import jp.co.telvezo.orkit.ui.ORRoomViewAdaptor;
import jp.co.telvezo.orsdp1.host.Orsdp1HostConfig;
import jp.co.telvezo.orsdp1.host.Orsdp1HostEngine;
import jp.co.telvezo.orsdp1.host.Orsdp1HostEngineBuilder;
import jp.co.telvezo.orsdp1.host.Orsdp1HostEngineCallbackProxy;

public abstract class OREngine implements IOREngine, IOREngineProtocolBuilder, IOREngineProtocolBuilderForHost {

	protected final Context mContext;
	private final ORCoreEngine mEngine;
	private final IOREngineBuilder mBuilder;

	private final Orsdp1HostEngineCallbackProxy mSdpCallbackProxy = new Orsdp1HostEngineCallbackProxy();
	private final HostCallbackProxy mHostCallbackProxy = new HostCallbackProxy();

	/**
	 * Set only after a successful start and never cleared here. The lobby and room controllers
	 * dereference it, so they need at least one successful start first.
	 */
	private ORE1HostConnection mConn = null;

	/**
	 * Fails fast on any null argument, and throws when Host.isAvailable is false, so an engine is
	 * never built without a usable host.
	 */
	public OREngine(Context context, ORCoreEngine engine, IOREngineBuilder builder) {
		super();
		if (context == null) {
			throw new IllegalArgumentException("context must be not null.");
		}
		if (engine == null) {
			throw new IllegalArgumentException("engine must be not null.");
		}
		if (builder == null) {
			throw new IllegalArgumentException("builder must be not null.");
		}
		if (!Host.isAvailable()) {
			throw new RuntimeException("Host is not available.");
		}
		mContext = context;
		mEngine = engine;
		mBuilder = builder;
	}

	@Override
	public boolean start() {
		if (isRunning()) {
			return false;
		}
		final ORE1HostConnection conn = new ORE1HostConnection(
				mContext,
				createOrsdp1HostEngineBuilder(),
				createOdaContext(),
				mCallback,
				mHostCallbackProxy
		);
		// The implementation must be installed before mEngine.start runs it. If the start fails,
		// it is removed again so the failed connection is not left installed, and mConn keeps its
		// earlier value.
		mEngine.setImpl(new ORCoreConnectionEngine(conn));
		if (!mEngine.start()) {
			mEngine.setImpl(null);
			return false;
		}
		// The timeout is applied only after a successful start, and mConn is set last.
		conn.setHostConnectionTimeout(mBuilder.getHostConnectionTimeoutMillis());
		mConn = conn;
		return true;
	}

	@Override
	public boolean stop() {
		return mEngine.stop();
	}

	@Override
	public boolean cancel() {
		return mEngine.cancel();
	}

	@Override
	public boolean progress(long elapsedMillis) {
		return mEngine.progress(elapsedMillis);
	}

	@Override
	public void pause() {
		mEngine.pause();
	}

	@Override
	public void resume() {
		mEngine.resume();
	}

	@Override
	public boolean isRunning() {
		return mEngine.isRunning();
	}

	@Override
	public boolean runOnEngineThread(Runnable action) {
		return mEngine.runOnEngineThread(action);
	}

	@Override
	public void setSdpCallback(Orsdp1HostEngine.ICallback callback) {
		// Passing null clears the target. The change reaches a running connection because the
		// proxy object itself was given to the SDP engine builder.
		mSdpCallbackProxy.setCallback(callback);
	}

	@Override
	public void setHostCallback(Host.ICallback callback) {
		mHostCallbackProxy.setCallback(callback);
	}

	@Override
	public void clearCallbacks() {
		setHostCallback(null);
		setSdpCallback(null);
	}

	@Override
	public void setupLobbyView(ORLobbyView view, ORLobbyViewAdaptor.ICallback callback) {
		// The lobby listener adaptor supplies both an SDP callback and a host callback, and both
		// replace any set earlier.
		final ORLobby.IController controller = createLobbyController();
		final ORLobbyViewAdaptor viewAdaptor = new ORLobbyViewAdaptor(view, controller, callback);
		final ORLobbyListenerAdaptor adaptor = new ORLobbyListenerAdaptor(viewAdaptor.getLobbyListener());
		setSdpCallback(adaptor.getSdpCallback());
		setHostCallback(adaptor.getHostCallback());
	}

	@Override
	public void setupRoomView(ORRoomView view, ORRoomViewAdaptor.ICallback callback) {
		// Only the host callback is replaced; the SDP callback from an earlier lobby setup stays
		// in place.
		final ORRoom.IController controller = createRoomController();
		final ORRoomViewAdaptor viewAdaptor = new ORRoomViewAdaptor(view, controller, callback);
		final ORRoomListenerAdaptor adaptor = new ORRoomListenerAdaptor(viewAdaptor.getRoomListener());
		setHostCallback(adaptor.getHostCallback());
	}

	@Override
	public Textchat getTextchatHandle() {
		// Null until the host creates the text chat channel and again after it is destroyed; the
		// other handle getters behave the same way.
		return mTextchatHandle;
	}

	@Override
	public Input getInputHandle() {
		return mInputHandle;
	}

	@Override
	public Filex getFilexHandle() {
		return mFilexHandle;
	}

	@Override
	public Rtc getRtcHandle() {
		return mRtcHandle;
	}

	/**
	 * Null leaves the TLV channel disabled; a subclass overrides this to offer it.
	 */
	@Override
	public Tlvx.IBuilder createTlvxBuilder() {
		return null;
	}

	/**
	 * Maps lobby actions onto this engine. enter builds a new connection, and its false result is
	 * dropped. leave cancels and then resumes. retry restarts the core engine with the
	 * implementation already installed instead of building a new one.
	 */
	protected ORLobby.IController createLobbyController() {
		return new ORLobby.IController() {
			@Override
			public void enter() {
				start();
			}

			@Override
			public void leave() {
				cancel();
				resume();
			}

			@Override
			public void pause() {
				OREngine.this.pause();
			}

			@Override
			public void resume() {
				OREngine.this.resume();
			}

			@Override
			public void accept() {
				// Accept and decline run on the engine thread and read mConn when the task runs.
				mEngine.runOnEngineThread(new Runnable() {
					@Override
					public void run() {
						mConn.getServerController().accept();
					}
				});
			}

			@Override
			public void decline() {
				mEngine.runOnEngineThread(new Runnable() {
					@Override
					public void run() {
						mConn.getServerController().decline();
					}
				});
			}

			@Override
			public void retry() {
				mEngine.start();
			}

			@Override
			public void giveUp() {
				mConn.forgetLastConnection();
			}
		};
	}

	protected ORRoom.IController createRoomController() {
		// disconnect and cancel both cancel and then resume this engine. reconnect restarts the
		// core engine with the installed implementation.
		return new ORRoom.IController() {

			@Override
			public void disconnect() {
				// OREngine.this is required because this controller declares its own cancel; a
				// plain cancel() there would call itself.
				OREngine.this.cancel();
				resume();
			}

			@Override
			public void reconnect() {
				mEngine.start();
			}

			@Override
			public void giveUp() {
				mConn.forgetLastConnection();
			}

			@Override
			public void pause() {
				OREngine.this.pause();
			}

			@Override
			public void resume() {
				OREngine.this.resume();
			}

			@Override
			public void cancel() {
				OREngine.this.cancel();
				resume();
			}
		};
	}

	protected Orsdp1HostEngineBuilder createOrsdp1HostEngineBuilder() {
		// A new config and engine builder are made on every start, so overrides of
		// createOrsdp1HostConfigBuilder take effect on the next connection.
		final Orsdp1HostConfig.Builder configBuilder = createOrsdp1HostConfigBuilder();
		final Orsdp1HostEngineBuilder builder = new Orsdp1HostEngineBuilder(
				configBuilder.create(),
				mBuilder.getDeviceType(),
				mBuilder.getReserveParamBaseImpl(),
				mSdpCallbackProxy
		);
		builder.setUserAgent(mBuilder.getReserveParamBaseImpl().getOsName());
		return builder;
	}

	protected Orsdp1HostConfig.Builder createOrsdp1HostConfigBuilder() {
		return new Orsdp1HostConfig.Builder(mBuilder.getBaseUrl()).
				setCompanyCode(mBuilder.getCompanyCode());
	}

	protected abstract IOdaContext createOdaContext();

	protected SparseIntArray setupDesktopDefaultParam(SparseIntArray params) {
		// Key 4 gets FrameBufferScaler's scale for the current window, cast to int so a fraction
		// is dropped (1.5 becomes 1). Key 2 gets 60. Subclasses may override this to change or add
		// keys.
		params.put(4, (int) FrameBufferScaler.getScaledReasonableScale(getWindowManager()));
		params.put(2, 60);
		return params;
	}

	private WindowManager getWindowManager() {
		return (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Pushes the desktop defaults first, then asks each protocol factory in this fixed order and
	 * enables every channel or widget whose factory returns non-null.
	 */
	private final ORE1HostConnection.ICallback mCallback =
			new ORE1HostConnection.ICallback() {
				@Override
				public void onSetupHostBuilder(HostBuilder builder) {
					// SparseIntArray iterates its keys in ascending order, so the defaults go out
					// as key 2 and then key 4, each as an unsigned 32-bit parameter.
					final SparseIntArray params = setupDesktopDefaultParam(new SparseIntArray());
					for (int i = 0; i < params.size(); ++i) {
						builder.pushDesktopDefaultUint32Param(params.keyAt(i), params.valueAt(i));
					}
					final Echo.IBuilder echoBuilder = createEchoBuilder();
					if (echoBuilder != null) {
						builder.enableEcho(
								echoBuilder.getCallback(),
								echoBuilder.getParam());
					}
					final Timer.IBuilder timerBuilder = createTimerBuilder();
					if (timerBuilder != null) {
						builder.enableTimer(
								timerBuilder.getCallback(),
								timerBuilder.getUpdateSpanMillis());
					}
					final SupportLog.IBuilder supportLogBuilder = createSupportLogBuilder();
					if (supportLogBuilder != null) {
						builder.enableSupportLog(
								supportLogBuilder.getCallback(),
								supportLogBuilder.getParam());
					}
					final SysInfo.IBuilder sysInfoBuilder = createSysInfoBuilder();
					if (sysInfoBuilder != null) {
						builder.enableSysInfo(
								sysInfoBuilder.getCallback(),
								sysInfoBuilder.getProvider());
					}
					final UrlPush.IBuilder urlPushBuilder = createUrlPushBuilder();
					if (urlPushBuilder != null) {
						builder.enableUrlPush(
								urlPushBuilder.getCallback(),
								urlPushBuilder.getParam());
					}
					final Textchat.IBuilder textchatBuilder = createTextchatBuilder();
					if (textchatBuilder != null) {
						// Text chat, TLV, input, file exchange and RTC pass through engine-owned
						// proxies so the handle fields can follow creation and destruction. Echo,
						// timer, support log, system info and URL push pass their callbacks
						// through directly.
						mTextchatCallback.setCallback(textchatBuilder.getCallback());
						builder.enableTextchat(mTextchatCallback, textchatBuilder.getParam());
					}
					final Tlvx.IBuilder tlvxBuilder = createTlvxBuilder();
					if (tlvxBuilder != null) {
						mTlvxCallback.setCallback(tlvxBuilder.getCallback());
						builder.enableTlvx(mTlvxCallback, tlvxBuilder.getParam());
					}
					final Input.IBuilder inputBuilder = createInputBuilder();
					if (inputBuilder != null) {
						mInputCallback.setCallback(inputBuilder.getCallback());
						builder.enableInput(mInputCallback, inputBuilder.getParam());
					}
					final IPaintView paintView = createPaintView();
					if (paintView != null) {
						builder.enablePaint(new PaintViewAdaptor(paintView));
					}
					final IPointView pointview = createPointView();
					if (pointview != null) {
						builder.enablePoint(new PointViewAdaptor(pointview));
					}
					final Filex.IBuilder filexBuilder = createFilexBuilder();
					if (filexBuilder != null) {
						mFilexCallback.setCallback(filexBuilder.getCallback());
						// Unlike the other channels, file exchange takes the parameter first and
						// the callback last.
						builder.enableFilex(filexBuilder.getParam(), filexBuilder.getFactory(), mFilexCallback);
					}
					final Rtc.ICallback rtcCallback = createRtcCallback();
					if (rtcCallback != null) {
						mRtcCallback.setCallback(rtcCallback);
						builder.enableRtc(mRtcCallback);
					}
				}
			};

	private Textchat mTextchatHandle = null;
	private final TextchatCallbackProxy mTextchatCallback = new TextchatCallbackProxy() {
		@Override
		public void onCreate(Textchat textchat) {
			// The handle is stored before forwarding, so the app callback can already fetch it
			// inside onCreate. On destroy it is cleared only after forwarding, for the same
			// reason.
			mTextchatHandle = textchat;
			super.onCreate(textchat);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mTextchatHandle = null;
		}
	};

	private final TlvxCallbackProxy mTlvxCallback = new TlvxCallbackProxy();

	private Input mInputHandle = null;
	private final InputCallbackProxy mInputCallback = new InputCallbackProxy() {
		@Override
		public void onCreate(Input input) {
			mInputHandle = input;
			super.onCreate(input);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mInputHandle = null;
		}
	};

	private Filex mFilexHandle = null;
	private final FilexCallbackProxy mFilexCallback = new FilexCallbackProxy() {
		@Override
		public void onCreate(Filex handle) {
			mFilexHandle = handle;
			super.onCreate(handle);
		}

		@Override
		public void onDestroy(Filex handle) {
			super.onDestroy(handle);
			// Cleared no matter which handle was destroyed.
			mFilexHandle = null;
		}
	};

	private Rtc mRtcHandle = null;
	private final RtcCallbackProxy mRtcCallback = new RtcCallbackProxy() {
		@Override
		public void onCreate(Rtc rtc) {
			mRtcHandle = rtc;
			super.onCreate(rtc);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mRtcHandle = null;
		}
	};

}
