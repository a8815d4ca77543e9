/*
 * The same factory set as IOREngineProtocolBuilder, plus a TLV channel builder. OREngine
 * implements both interfaces with one set of methods, so the shared factories behave identically.
 * Its createTlvxBuilder returns null unless a subclass overrides it, and a non-null result enables
 * the channel through a callback proxy.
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

public interface IOREngineProtocolBuilderForHost {

	Echo.IBuilder createEchoBuilder();
	Timer.IBuilder createTimerBuilder();
	SupportLog.IBuilder createSupportLogBuilder();
	SysInfo.IBuilder createSysInfoBuilder();
	UrlPush.IBuilder createUrlPushBuilder();
	Textchat.IBuilder createTextchatBuilder();
	Input.IBuilder createInputBuilder();
	IPaintView createPaintView();
	IPointView createPointView();
	Filex.IBuilder createFilexBuilder();
	Rtc.ICallback createRtcCallback();
	Tlvx.IBuilder createTlvxBuilder();

}
