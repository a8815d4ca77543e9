package jp.co.telvezo.orsdp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    /** The host finds the guest's key on loopback, and again after a stop and a second start. */
    @Test
    public void hostFindsGuestKeyAndRestarts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F; // 127.0.0.1, first octet in the low byte
        dhcp.netmask = 0xFFFFFFFF;   // so the "broadcast" address is 127.0.0.1 itself
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        int port;
        // Binding port 0 yields a port that is free at this moment. The socket is closed before
        // the beacons use it.
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        byte[] key = "0123456789abcdef-key".getBytes("UTF-8");
        BeaconGuest guest = new BeaconGuest(context, key, port, 50);
        BeaconHost host = new BeaconHost(context, port, 50);
        LinkedBlockingQueue<byte[]> found = new LinkedBlockingQueue<>();
        host.setCallback((address, data, length) -> {
            found.add(Arrays.copyOf(data, length));
            return false; // keep listening
        });

        // Loopback datagrams go to the socket bound last: let the guest bind before the host
        // (start() again in case a probe held the port just when the guest bound).
        long deadline = System.currentTimeMillis() + 5000;
        while (portIsFree(port) && System.currentTimeMillis() < deadline) {
            guest.start();
            Thread.sleep(10);
        }
        assertTrue(host.start());
        // The host must deliver exactly the guest's key bytes, within 5 s.
        assertArrayEquals(key, found.poll(5, TimeUnit.SECONDS));

        host.stop();
        boolean restarted = false;
        while (!(restarted = host.start()) && System.currentTimeMillis() < deadline + 5000) Thread.sleep(10);
        assertTrue(restarted);
        // Keys queued before the stop are dropped, so the poll below proves the restarted host
        // receives.
        found.clear();
        assertArrayEquals(key, found.poll(5, TimeUnit.SECONDS));
        host.stop();
        guest.stop();
    }

    private static boolean portIsFree(int port) {
        // The bind succeeds only when no socket holds the port, and the probe closes at once.
        try (DatagramSocket probe = new DatagramSocket(port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
