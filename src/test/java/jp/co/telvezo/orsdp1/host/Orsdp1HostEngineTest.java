package jp.co.telvezo.orsdp1.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.telvezo.standin.ReservationServer;

@RunWith(RobolectricTestRunner.class)
public class Orsdp1HostEngineTest {
    /**
     * A local reservation server is made for each test and closed after it.
     */
    private final ReservationServer mServer;
    /**
     * Copy-on-write lists let progressUntil iterate while callbacks add events, without a
     * ConcurrentModificationException.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    private final List<Integer> mStates = new CopyOnWriteArrayList<>();

    public Orsdp1HostEngineTest() throws Exception {
        mServer = new ReservationServer();
    }

    @After
    public void stop() {
        mServer.close();
    }

    private Orsdp1HostEngine build(String baseUrl) {
        Orsdp1HostConfig config = new Orsdp1HostConfig.Builder(baseUrl).setCompanyCode("ACME-01").create();
        IReserveParamBaseImpl base = new IReserveParamBaseImpl() {
            public String getUserId() { return "user-1"; }
            public String getOsName() { return "Android 15"; }
        };
        return new Orsdp1HostEngineBuilder(config, Orsdp1DeviceType.ANDROID, base, new Orsdp1HostEngineCallback() {
            // Only the new state is kept. The tests check the order of the states reached.
            public void onStateChanged(int prev, int next) { mStates.add(next); }
            public void onReserve(Orsdp1HostReserveResult r) { mEvents.add("reserve " + r.receiptNumber); }
            public void onNeedAccept(String peer) { mEvents.add("needAccept " + peer); }
            public void onResolve(Orsdp1HostResolveResult r) { mEvents.add("resolve " + r.sessionId + " " + r.urlList); }
            public void onRevoke(int e, int http, int server) { mEvents.add("revoke " + e + " " + http + " " + server); }
            public void onCancel(int e, int http, int server) { mEvents.add("cancel " + e + " " + http + " " + server); }
            public void onReserveFailed(int e, int http, int server) { mEvents.add("reserveFailed " + e + " " + http + " " + server); }
            public void onDestroy() { mEvents.add("destroy"); }
        }).build();
    }

    /** Drives the engine as its thread would until an event starting with prefix came; returns that event. */
    private String progressUntil(Orsdp1HostEngine engine, String prefix) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            for (String e : mEvents) {
                if (e.startsWith(prefix)) return e;
            }
            // Each pass advances the engine by 20 ms, then sleeps 20 ms of real time so the
            // server's answers can arrive.
            engine.progress(20);
            Thread.sleep(20);
        }
        // The message lists the events seen, which helps when a wait fails.
        throw new AssertionError("no " + prefix + " in " + mEvents);
    }

    @Test
    public void reservesThenResolvesWhenTheOperatorConnectsAndIsAccepted() throws Exception {
        Orsdp1HostEngine engine = build(mServer.getBaseUrl());
        // substring(8) drops the 8-character "reserve " prefix, leaving the receipt number.
        String receipt = progressUntil(engine, "reserve ").substring(8);
        // The company code from the config must reach the server with the reservation.
        assertEquals("ACME-01", mServer.getRequest(receipt).get("company"));
        assertEquals("1.7.0.0", mServer.getRequest(receipt).get("version"));
        // The first three states must be the reservation's INIT, RUN and DONE, in that order.
        assertEquals(List.of(Orsdp1HostEngineStatus.RESERVE_INIT, Orsdp1HostEngineStatus.RESERVE_RUN,
                Orsdp1HostEngineStatus.RESERVE_DONE), mStates.subList(0, 3));

        // The operator connects on the server side, and the session id returned here must appear
        // in the resolve event.
        String sessionId = mServer.connect(receipt, "Operator", true);
        assertNotNull(sessionId);
        progressUntil(engine, "needAccept Operator");
        assertEquals(Orsdp1HostEngineStatus.ACCEPT_WAIT, (int) mStates.get(mStates.size() - 1));
        // accept() answers the wait that the needAccept event announced, and the resolve follows
        // from it.
        assertTrue(engine.accept());
        assertEquals("resolve " + sessionId + " " + mServer.getBaseUrl(), progressUntil(engine, "resolve "));
        assertEquals(Orsdp1HostEngineStatus.RESOLVE_DONE, (int) mStates.get(mStates.size() - 1));
        assertTrue(mStates.contains(Orsdp1HostEngineStatus.ACCEPT_DONE));
        assertEquals("connected", mServer.getState(receipt));
        // Once resolved, progress() returns false.
        assertFalse(engine.progress(20));
        engine.close();
        // close() ends with onDestroy as the last event.
        assertEquals("destroy", mEvents.get(mEvents.size() - 1));
    }

    @Test
    public void cancelWhileWaitingForAcceptIsReported() throws Exception {
        Orsdp1HostEngine engine = build(mServer.getBaseUrl());
        String receipt = progressUntil(engine, "reserve ").substring(8);
        mServer.connect(receipt, "Operator", true);
        progressUntil(engine, "needAccept");
        engine.cancel();
        // The cancel must be reported with 0, HTTP status 200 and server code 0.
        progressUntil(engine, "cancel 0 200 0");
        assertEquals("cancelled", mServer.getState(receipt));
        // The last state reached must be CANCEL_DONE.
        assertEquals(Orsdp1HostEngineStatus.CANCEL_DONE, (int) mStates.get(mStates.size() - 1));
    }
}
