// Stand-in for the native library's HostBuilder natives (jp.co.telvezo.ore1.host.HostBuilder): the
// native builder keeps the session to join (the SessionDesc session id, read from the SessionDesc
// stand-in), the screen source, the desktop parameters and each enabled protocol's callback and
// parameters; build starts a host engine (jp.co.telvezo.ore1.host.ShadowHost) from them, as often as
// it is called.
package jp.co.telvezo.ore1.host;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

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
import jp.co.telvezo.orsip1.ShadowSessionDesc;

@Implements(HostBuilder.class)
public class ShadowHostBuilder {

    /** What the native builder holds; a protocol is enabled when its callback is set. */
    public static final class Settings {
        public final String sessionId;
        public final Context context;
        public final IOdaContext odaContext;
        public final Host.ICallback callback;
        public final Map<Integer, Integer> desktopParams = new LinkedHashMap<>();
        volatile Echo.ICallback echo;
        volatile Timer.ICallback timer;
        volatile int timerSpanMillis;
        volatile SupportLog.ICallback supportLog;
        volatile SupportLog.Param supportLogParam;
        volatile SysInfo.ICallback sysInfo;
        volatile SysInfo.IProvider sysInfoProvider;
        volatile UrlPush.ICallback urlPush;
        volatile Textchat.ICallback textchat;
        volatile Tlvx.ICallback tlvx;
        volatile Input.ICallback input;
        volatile Input.Param inputParam;
        volatile Paint.ICallback paint;
        volatile Point.ICallback point;
        volatile Filex.ICallback filex;
        volatile Rtc.ICallback rtc;
        volatile Reboot.ICallback reboot;
        volatile Shell.ICallback shell;
        volatile Shell.IShell shellImpl;

        Settings(String sessionId, Context context, IOdaContext odaContext, Host.ICallback callback) {
            this.sessionId = sessionId;
            this.context = context;
            this.odaContext = odaContext;
            this.callback = callback;
        }
    }

    private static final int OK = 0, INVAL = 1;
    private static final AtomicLong sNextId = new AtomicLong(1);
    private static final Map<Long, Settings> sBuilders = new ConcurrentHashMap<>();

    @Implementation
    protected static long create(SessionDesc desc, Context context, IOdaContext odaContext, Host.ICallback callback) {
        if (desc == null || callback == null) {
            return 0;
        }
        ShadowSessionDesc.Desc d = ShadowSessionDesc.get((Long) ReflectionHelpers.getField(desc, "mObjectId"));
        if (d == null) {
            return 0;
        }
        long id = sNextId.getAndIncrement();
        sBuilders.put(id, new Settings(d.sessionId, context, odaContext, callback));
        return id;
    }

    @Implementation
    protected static long build(long objectId) {
        Settings s = sBuilders.get(objectId);
        return s == null ? 0 : ShadowHost.start(s);
    }

    @Implementation
    protected static int pushDesktopDefaultUint32Param(long objectId, int key, int value) {
        Settings s = sBuilders.get(objectId);
        if (s == null) {
            return INVAL;
        }
        synchronized (s.desktopParams) {
            s.desktopParams.put(key, value);
        }
        return OK;
    }

    /** The settings of a builder, or null when a callback that must be set is not. */
    private static Settings enable(long objectId, Object callback) {
        return callback == null ? null : sBuilders.get(objectId);
    }

    @Implementation
    protected static int enableEcho(long objectId, Echo.ICallback callback, Echo.EchoParam param) {
        Settings s = enable(objectId, callback);
        if (s == null) return INVAL;
        s.echo = callback;
        return OK;
    }

    @Implementation
    protected static int enableTimer(long objectId, Timer.ICallback callback, int updateSpanMillis) {
        Settings s = enable(objectId, callback);
        if (s == null || updateSpanMillis <= 0) return INVAL;
        s.timerSpanMillis = updateSpanMillis;
        s.timer = callback;
        return OK;
    }

    @Implementation
    protected static int enableSupportLog(long objectId, SupportLog.ICallback callback, SupportLog.Param param) {
        Settings s = enable(objectId, callback);
        if (s == null || param == null) return INVAL;
        s.supportLogParam = param;
        s.supportLog = callback;
        return OK;
    }

    @Implementation
    protected static int enableSysInfo(long objectId, SysInfo.ICallback callback, SysInfo.IProvider provider) {
        Settings s = enable(objectId, callback);
        if (s == null || provider == null) return INVAL;
        s.sysInfoProvider = provider;
        s.sysInfo = callback;
        return OK;
    }

    @Implementation
    protected static int enableUrlPush(long objectId, UrlPush.ICallback callback, UrlPush.Param param) {
        Settings s = enable(objectId, callback);
        if (s == null) return INVAL;
        s.urlPush = callback;
        return OK;
    }

    @Implementation
    protected static int enableTextchat(long objectId, Textchat.ICallback callback,
            jp.co.telvezo.orcp1.common.Textchat.TextchatParam param) {
        Settings s = enable(objectId, callback);
        if (s == null || param == null) return INVAL;
        s.textchat = callback;
        return OK;
    }

    @Implementation
    protected static int enableTlvx(long objectId, Tlvx.ICallback callback, Tlvx.Param param) {
        Settings s = enable(objectId, callback);
        if (s == null || param == null) return INVAL;
        s.tlvx = callback;
        return OK;
    }

    @Implementation
    protected static int enableInput(long objectId, Input.ICallback callback, Input.Param param) {
        Settings s = enable(objectId, callback);
        if (s == null) return INVAL;
        s.inputParam = param == null ? new Input.Param() : param;
        s.input = callback;
        return OK;
    }

    @Implementation
    protected static int enablePaint(long objectId, Paint.ICallback callback) {
        Settings s = enable(objectId, callback);
        if (s == null) return INVAL;
        s.paint = callback;
        return OK;
    }

    @Implementation
    protected static int enablePoint(long objectId, Point.ICallback callback) {
        Settings s = enable(objectId, callback);
        if (s == null) return INVAL;
        s.point = callback;
        return OK;
    }

    @Implementation
    protected static int enableFilex(long objectId, Filex.Param param, Filex.IFactory factory, Filex.ICallback callback) {
        Settings s = enable(objectId, callback);
        if (s == null) return INVAL;
        s.filex = callback;
        return OK;
    }

    @Implementation
    protected static int enableRtc(long objectId, Rtc.ICallback callback) {
        Settings s = enable(objectId, callback);
        if (s == null) return INVAL;
        s.rtc = callback;
        return OK;
    }

    @Implementation
    protected static int enableReboot(long objectId, Reboot.ICallback callback) {
        Settings s = enable(objectId, callback);
        if (s == null) return INVAL;
        s.reboot = callback;
        return OK;
    }

    @Implementation
    protected static int enableShell(long objectId, Shell.ICallback callback, Shell.IShell shell) {
        Settings s = enable(objectId, callback);
        if (s == null || shell == null) return INVAL;
        s.shellImpl = shell;
        s.shell = callback;
        return OK;
    }
}
