package jp.co.telvezo.ore1.host;

import android.content.Context;

import jp.co.telvezo.oda.IOdaContext;
import jp.co.telvezo.orcp1.common.Echo;
import jp.co.telvezo.orcp1.common.Filex;
import jp.co.telvezo.orcp1.common.Rtc;
import jp.co.telvezo.orcp1.common.Tlvx;
import jp.co.telvezo.orcp1.host.Input;
import jp.co.telvezo.orcp1.host.Paint;
import jp.co.telvezo.orcp1.host.Point;
import jp.co.telvezo.orcp1.host.Reboot;
import jp.co.telvezo.orcp1.host.Shell;
import jp.co.telvezo.orcp1.host.SupportLog;
import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.orcp1.host.Textchat;
import jp.co.telvezo.orcp1.host.Timer;
import jp.co.telvezo.orcp1.host.UrlPush;
import jp.co.telvezo.orsip1.SessionDesc;

/**
 * Collects what a host session needs in a native builder object: the session to join, the screen
 * source, desktop parameters and the enabled protocols. build() can be called again for a
 * reconnect; each call makes a new Host from the same settings.
 * Each enable and push call returns true when the native side took it.
 */
public class HostBuilder {

	private final long mObjectId;
	private final Host.ICallback mCallback;

	public HostBuilder(SessionDesc desc, Context context, IOdaContext odaContext, Host.ICallback callback) {
		long objectId = create(desc, context, odaContext, callback);
		if (objectId == 0) {
			throw new RuntimeException("create() failed.");
		}
		mObjectId = objectId;
		mCallback = callback;
	}

	public Host.ICallback getCallback() {
		return mCallback;
	}

	public Host build() {
		long objectId = build(mObjectId);
		if (objectId == 0) {
			throw new RuntimeException("build() failed.");
		}
		return new Host(objectId);
	}

	public boolean pushDesktopDefaultUint32Param(int key, int value) {
		return pushDesktopDefaultUint32Param(mObjectId, key, value) == 0;
	}

	public boolean enableEcho(Echo.ICallback callback, Echo.EchoParam param) {
		return enableEcho(mObjectId, callback, param) == 0;
	}

	public boolean enableTimer(Timer.ICallback callback, int updateSpanMillis) {
		return enableTimer(mObjectId, callback, updateSpanMillis) == 0;
	}

	public boolean enableSupportLog(SupportLog.ICallback callback, SupportLog.Param param) {
		return enableSupportLog(mObjectId, callback, param) == 0;
	}

	public boolean enableSysInfo(SysInfo.ICallback callback, SysInfo.IProvider provider) {
		return enableSysInfo(mObjectId, callback, provider) == 0;
	}

	public boolean enableUrlPush(UrlPush.ICallback callback, UrlPush.Param param) {
		return enableUrlPush(mObjectId, callback, param) == 0;
	}

	public boolean enableTextchat(Textchat.ICallback callback, jp.co.telvezo.orcp1.common.Textchat.TextchatParam param) {
		return enableTextchat(mObjectId, callback, param) == 0;
	}

	public boolean enableTlvx(Tlvx.ICallback callback, Tlvx.Param param) {
		return enableTlvx(mObjectId, callback, param) == 0;
	}

	public boolean enableInput(Input.ICallback callback, Input.Param param) {
		return enableInput(mObjectId, callback, param) == 0;
	}

	public boolean enablePaint(Paint.ICallback callback) {
		return enablePaint(mObjectId, callback) == 0;
	}

	public boolean enablePoint(Point.ICallback callback) {
		return enablePoint(mObjectId, callback) == 0;
	}

	public boolean enableFilex(Filex.Param param, Filex.IFactory factory, Filex.ICallback callback) {
		return enableFilex(mObjectId, param, factory, callback) == 0;
	}

	public boolean enableRtc(Rtc.ICallback callback) {
		return enableRtc(mObjectId, callback) == 0;
	}

	public boolean enableReboot(Reboot.ICallback callback) {
		return enableReboot(mObjectId, callback) == 0;
	}

	/**
	 * The peer's command lines are run through shell.
	 */
	public boolean enableShell(Shell.ICallback callback, Shell.IShell shell) {
		return enableShell(mObjectId, callback, shell) == 0;
	}

	private static native long create(SessionDesc desc, Context context, IOdaContext odaContext, Host.ICallback callback);

	private static native long build(long objectId);

	private static native int pushDesktopDefaultUint32Param(long objectId, int key, int value);

	private static native int enableEcho(long objectId, Echo.ICallback callback, Echo.EchoParam param);
	private static native int enableTimer(long objectId, Timer.ICallback callback, int updateSpanMillis);
	private static native int enableSupportLog(long objectId, SupportLog.ICallback callback, SupportLog.Param param);
	private static native int enableSysInfo(long objectId, SysInfo.ICallback callback, SysInfo.IProvider provider);
	private static native int enableUrlPush(long objectId, UrlPush.ICallback callback, UrlPush.Param param);
	private static native int enableTextchat(long objectId, Textchat.ICallback callback, jp.co.telvezo.orcp1.common.Textchat.TextchatParam param);
	private static native int enableTlvx(long objectId, Tlvx.ICallback callback, Tlvx.Param param);
	private static native int enableInput(long objectId, Input.ICallback callback, Input.Param param);
	private static native int enablePaint(long objectId, Paint.ICallback callback);
	private static native int enablePoint(long objectId, Point.ICallback callback);
	private static native int enableFilex(long objectId, Filex.Param param, Filex.IFactory factory, Filex.ICallback callback);
	private static native int enableRtc(long objectId, Rtc.ICallback callback);
	private static native int enableReboot(long objectId, Reboot.ICallback callback);
	private static native int enableShell(long objectId, Shell.ICallback callback, Shell.IShell shell);
}
