/*
 * The engine contract for the app layer: the core thread lifecycle, replaceable SDP and host
 * callbacks, one-call wiring of the lobby and room views, and handles to the live text chat,
 * input, file exchange and RTC channels. In OREngine each handle is null until the host creates
 * its channel and again after it is destroyed.
 */
package jp.co.telvezo.orkit.app;

import jp.co.telvezo.orcp1.common.Filex;
import jp.co.telvezo.orcp1.common.Rtc;
import jp.co.telvezo.orcp1.host.Input;
import jp.co.telvezo.orcp1.host.Textchat;
import jp.co.telvezo.ore1.host.Host;
import jp.co.telvezo.orkit.IORCoreEngineThread;
import jp.co.telvezo.orkit.ui.ORLobbyView;
import jp.co.telvezo.orkit.ui.ORLobbyViewAdaptor;
import jp.co.telvezo.orkit.ui.ORRoomView;
import jp.co.telvezo.orkit.ui.ORRoomViewAdaptor;
import jp.co.telvezo.orsdp1.host.Orsdp1HostEngine;

public interface IOREngine extends IORCoreEngineThread {

	void setSdpCallback(Orsdp1HostEngine.ICallback callback);
	void setHostCallback(Host.ICallback callback);
	void clearCallbacks();

	void setupLobbyView(ORLobbyView view, ORLobbyViewAdaptor.ICallback callback);
	void setupRoomView(ORRoomView view, ORRoomViewAdaptor.ICallback callback);

	Textchat getTextchatHandle();
	Input getInputHandle();
	Filex getFilexHandle();
	Rtc getRtcHandle();

}
