package jp.co.telvezo.ore1.host.service;

import android.content.Context;
import android.view.WindowManager;

import jp.co.telvezo.orcp1.common.Echo;
import jp.co.telvezo.orcp1.common.Textchat;
import jp.co.telvezo.orcp1.host.Input;
import jp.co.telvezo.orcp1.host.Shell;
import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.orcp1.host.UrlPush;
import jp.co.telvezo.ore1.host.Host;
import jp.co.telvezo.ore1.host.HostBuilder;

/**
 * The HostBuilder of one session. Each enable call wraps the local callback in its Host*Stub,
 * which the session hands out to remote clients, and enables the protocol with it; it returns
 * true when the host took it.
 */
public class HostSessionTaskBuilder {

    private final int mToken;
    private final WindowManager mWindowManager;
    private final HostBuilder mBuilder;
    final HostSessionStub mSession;
    HostInputStub mInput;
    HostPaintStub mPaint;
    HostPointStub mPoint;
    HostTextchatStub mTextchat;
    HostEchoStub mEcho;
    HostSysInfoStub mSysInfo;
    HostTimerStub mTimer;
    HostUrlPushStub mUrlPush;
    HostRebootStub mReboot;
    HostRtcStub mRtc;
    HostShellStub mShell;

    HostSessionTaskBuilder(int token, Context context, HostBuilder builder, HostSessionStub session) {
        mToken = token;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mBuilder = builder;
        mSession = session;
    }

    public int getToken() {
        return mToken;
    }

    Host build() {
        return mBuilder.build();
    }

    public boolean enableInput(HostInputStub.ICallback callback, Input.Param param) {
        mInput = new HostInputStub(mToken, callback, mWindowManager, param);
        return mBuilder.enableInput(mInput, param);
    }

    public boolean enablePaint(HostPaintStub.ICallback callback) {
        mPaint = new HostPaintStub(mToken, callback);
        return mBuilder.enablePaint(mPaint);
    }

    public boolean enablePoint(HostPointStub.ICallback callback) {
        mPoint = new HostPointStub(mToken, callback);
        return mBuilder.enablePoint(mPoint);
    }

    public boolean enableTextchat(HostTextchatStub.ICallback callback, Textchat.TextchatParam param) {
        mTextchat = new HostTextchatStub(mToken, callback);
        return mBuilder.enableTextchat(mTextchat, param);
    }

    public boolean enableEcho(HostEchoStub.ICallback callback, Echo.EchoParam param) {
        mEcho = new HostEchoStub(mToken, callback);
        return mBuilder.enableEcho(mEcho, param);
    }

    public boolean enableSysInfo(HostSysInfoStub.ICallback callback, SysInfo.IProvider provider) {
        mSysInfo = new HostSysInfoStub(mToken, callback);
        return mBuilder.enableSysInfo(mSysInfo, provider);
    }

    public boolean enableTimer(HostTimerStub.ICallback callback, int updateSpanMillis) {
        mTimer = new HostTimerStub(mToken, callback);
        return mBuilder.enableTimer(mTimer, updateSpanMillis);
    }

    public boolean enableUrlPush(HostUrlPushStub.ICallback callback, UrlPush.Param param) {
        mUrlPush = new HostUrlPushStub(mToken, callback);
        return mBuilder.enableUrlPush(mUrlPush, param);
    }

    public boolean enableReboot(HostRebootStub.ICallback callback) {
        mReboot = new HostRebootStub(mToken, callback);
        return mBuilder.enableReboot(mReboot);
    }

    public boolean enableRtc(HostRtcStub.ICallback callback) {
        mRtc = new HostRtcStub(mToken, callback);
        return mBuilder.enableRtc(mRtc);
    }

    /**
     * The peer's command lines are run through shell.
     */
    public boolean enableShell(HostShellStub.ICallback callback, Shell.IShell shell) {
        mShell = new HostShellStub(mToken, callback);
        return mBuilder.enableShell(mShell, shell);
    }
}
