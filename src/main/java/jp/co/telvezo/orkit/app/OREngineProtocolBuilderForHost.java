/*
 * Supplies the host-side protocol factories required by IOREngineProtocolBuilderForHost, and every
 * method here returns null: the echo, timer, support-log, system-info, URL-push, text-chat, input,
 * file and TLV builders, the paint and point views, and the RTC callback. The class holds no
 * state, so the calls can be made in any order and any number of times.
 */
package jp.co.telvezo.orkit.app;

import jp.co.telvezo.orcp1.common.Echo;
import jp.co.telvezo.orcp1.common.Filex;
import jp.co.telvezo.orcp1.common.Rtc;
import jp.co.telvezo.orcp1.common.Tlvx;
import jp.co.telvezo.orcp1.host.Input;
import jp.co.telvezo.orcp1.host.SupportLog;
import jp.co.telvezo.orcp1.host.SysInfo;
import jp.co.telvezo.orcp1.host.Textchat;
import jp.co.telvezo.orcp1.host.Timer;
import jp.co.telvezo.orcp1.host.UrlPush;
import jp.co.telvezo.ore1.host.widget.IPaintView;
import jp.co.telvezo.ore1.host.widget.IPointView;

public class OREngineProtocolBuilderForHost implements IOREngineProtocolBuilderForHost {

    /**
     * A subclass that needs a real object for a given protocol overrides only that method; every
     * other method keeps returning null.
     */
    @Override
    public Echo.IBuilder createEchoBuilder() {
        return null;
    }

    @Override
    public Timer.IBuilder createTimerBuilder() {
        return null;
    }

    @Override
    public SupportLog.IBuilder createSupportLogBuilder() {
        return null;
    }

    @Override
    public SysInfo.IBuilder createSysInfoBuilder() {
        return null;
    }

    @Override
    public UrlPush.IBuilder createUrlPushBuilder() {
        return null;
    }

    @Override
    public Textchat.IBuilder createTextchatBuilder() {
        return null;
    }

    @Override
    public Input.IBuilder createInputBuilder() {
        return null;
    }

    @Override
    public IPaintView createPaintView() {
        return null;
    }

    @Override
    public IPointView createPointView() {
        return null;
    }

    @Override
    public Filex.IBuilder createFilexBuilder() {
        return null;
    }

    @Override
    public Rtc.ICallback createRtcCallback() {
        return null;
    }

    @Override
    public Tlvx.IBuilder createTlvxBuilder() {
        return null;
    }

}
