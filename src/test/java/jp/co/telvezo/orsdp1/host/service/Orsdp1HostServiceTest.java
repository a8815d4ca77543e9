package jp.co.telvezo.orsdp1.host.service;

import static jp.co.telvezo.standin.OperatorConsole.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.telvezo.orsdp1.host.Orsdp1HostConfig;
import jp.co.telvezo.orsdp1.host.Orsdp1HostReserveResult;
import jp.co.telvezo.orsdp1.host.Orsdp1HostResolveResult;
import jp.co.telvezo.standin.ReservationServer;

@RunWith(RobolectricTestRunner.class)
public class Orsdp1HostServiceTest {
    private final ReservationServer mServer;
    private final IOrsdp1HostService mService;
    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    private final IOrsdp1HostSessionCallback mListener = new Orsdp1HostSessionCallbackBase() {
        public void onReserve(Orsdp1HostReserveResult r) { mEvents.add("reserve " + r.receiptNumber); }
        public void onNeedAccept(String peer) { mEvents.add("needAccept " + peer); }
        public void onResolve(Orsdp1HostResolveResult r) { mEvents.add("resolve " + r.sessionId); }
        public void onCancel(int e, int http, int server) { mEvents.add("cancel " + e + " " + http + " " + server); }
        public void onClosed() { mEvents.add("closed"); }
    };

    public Orsdp1HostServiceTest() throws Exception {
        mServer = new ReservationServer();
        mService = IOrsdp1HostService.Stub.asInterface(
                Robolectric.buildService(Orsdp1HostService.class).create().get().onBind(new Intent()));
    }

    @After
    public void stop() {
        mServer.close();
    }

    private IOrsdp1HostSession open(int token) throws Exception {
        IOrsdp1HostSession session = mService.open(token,
                new Orsdp1HostConfig.Builder(mServer.getBaseUrl()).setCompanyCode("ACME-01").create());
        assertTrue(session.start());
        return session;
    }

    private String await(String prefix) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            for (String e : mEvents) {
                if (e.startsWith(prefix)) return e;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + prefix + " in " + mEvents);
    }

    private long count(String prefix) {
        return mEvents.stream().filter(e -> e.startsWith(prefix)).count();
    }

    @Test
    public void boundClientGetsReceiptNeedAcceptResolveAndClosed() throws Exception {
        IOrsdp1HostSession session = open(7);
        assertTrue(session.registerCallback(mListener, true));
        String receipt = await("reserve ").substring(8);
        assertEquals("2", mServer.getRequest(receipt).get("device"));
        String sessionId = mServer.connect(receipt, "Operator", true);
        await("needAccept Operator");
        assertTrue(session.accept());
        assertEquals("resolve " + sessionId, await("resolve "));
        await("closed");
        assertNull(mService.get(7));
    }

    @Test
    public void cancelEndsOneSessionAndCloseEndsTheRest() throws Exception {
        IOrsdp1HostSession first = open(1);
        first.registerCallback(mListener, true);
        IOrsdp1HostSession second = open(2);
        assertNull(mService.open(2, new Orsdp1HostConfig.Builder(mServer.getBaseUrl()).create()));
        String receipt = await("reserve ").substring(8);
        assertTrue(first.cancel());
        await("cancel 0 200 0");
        await("closed");
        assertEquals("cancelled", mServer.getState(receipt));
        // The ended session starts again and ends again; its second end is told too.
        assertTrue(first.start());
        assertTrue(waitFor(() -> count("reserve ") == 2, 10000));
        assertTrue(first.cancel());
        assertTrue(waitFor(() -> count("closed") == 2, 10000));
        mService.close();
        assertNull(mService.get(1));
        assertNull(mService.get(2));
    }
}
