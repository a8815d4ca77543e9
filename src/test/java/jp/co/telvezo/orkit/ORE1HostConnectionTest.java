package jp.co.telvezo.orkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.telvezo.oda.inapp.BitmapProviderProxy;
import jp.co.telvezo.oda.inapp.OdaInAppContext;
import jp.co.telvezo.orcp1.common.EchoBuilderDefault;
import jp.co.telvezo.orsdp1.host.IReserveParamBaseImpl;
import jp.co.telvezo.orsdp1.host.Orsdp1DeviceType;
import jp.co.telvezo.orsdp1.host.Orsdp1HostConfig;
import jp.co.telvezo.orsdp1.host.Orsdp1HostEngineBuilder;
import jp.co.telvezo.orsdp1.host.Orsdp1HostReserveResult;
import jp.co.telvezo.orsdp1.host.Orsdp1HostResolveResult;
import jp.co.telvezo.standin.OperatorConsole;
import jp.co.telvezo.standin.ReservationServer;

@RunWith(RobolectricTestRunner.class)
public class ORE1HostConnectionTest {
    private final List<String> mEvents = new CopyOnWriteArrayList<>();

    private void awaitEvent(String event) {
        assertTrue("no " + event + " in " + mEvents, OperatorConsole.waitFor(() -> mEvents.contains(event), 10000));
    }

    @Test
    public void theHostJoinsTheOperatorsSessionAndTheLobbyConnects() throws Exception {
        ReservationServer server = new ReservationServer();
        OperatorConsole operator = new OperatorConsole(server, "Operator");
        ORLobbyListenerAdaptor lobby = new ORLobbyListenerAdaptor(new ORLobby.IListener() {
            public void onDidEnter(Orsdp1HostReserveResult ticket) { mEvents.add("enter"); }
            public void onDidMatch(String peerId) { mEvents.add("match"); }
            public void onWillConnect(Orsdp1HostResolveResult result) { mEvents.add("willConnect " + result.sessionId); }
            public void onDidConnect() { mEvents.add("connect"); }
            public void onDidLeaveBySelf() { mEvents.add("self"); }
            public void onDidLeaveByTicketExpired() { mEvents.add("expired"); }
            public void onDidLeaveByServerError(ORLobby.ServerError e) { mEvents.add("serverError"); }
            public void onDidLeaveByConnectionError() { mEvents.add("connectionError"); }
            public void onDidDecline() { mEvents.add("decline"); }
            public void onDidAccept() { mEvents.add("accept"); }
        });
        IReserveParamBaseImpl base = new IReserveParamBaseImpl() {
            public String getUserId() { return "user-1"; }
            public String getOsName() { return "Android 15"; }
        };
        Orsdp1HostEngineBuilder sdp = new Orsdp1HostEngineBuilder(
                new Orsdp1HostConfig.Builder(server.getBaseUrl()).setCompanyCode("ACME-01").create(),
                Orsdp1DeviceType.ANDROID, base, lobby.getSdpCallback());
        ORE1HostConnection conn = new ORE1HostConnection(RuntimeEnvironment.getApplication(), sdp,
                new OdaInAppContext(new BitmapProviderProxy()),
                builder -> builder.enableEcho(new EchoBuilderDefault().getCallback(), null),
                lobby.getHostCallback());
        ORCoreEngineByHandlerThread engine = new ORCoreEngineByHandlerThread(2L);
        engine.setImpl(new ORCoreConnectionEngine(conn));
        assertTrue(engine.start());

        awaitEvent("enter");
        String sessionId = operator.connect(server.awaitReceiptNumber(1000), false);
        assertNotNull(sessionId);
        awaitEvent("connect");
        assertEquals(List.of("enter", "willConnect " + sessionId, "connect"), mEvents);
        assertEquals(List.of(4), operator.getHostStates());
        assertTrue(operator.echo(1000));

        operator.endSession();
        assertTrue(operator.awaitHostState(5, 1, 1000));
        assertTrue(OperatorConsole.waitFor(() -> !engine.isRunning(), 5000));
        server.close();
    }
}
