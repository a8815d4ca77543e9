package jp.co.telvezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void serviceClientBindsAndHandsOverTheBinder() {
        IBinder binder = new Binder();
        ComponentName name = new ComponentName(context.getPackageName(), "jp.co.telvezo.SomeService");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name, binder);
        IBinder[] connected = new IBinder[1];
        ServiceClient client = new ServiceClient(context, new ServiceClient.ICallback() {
            @Override public void onServiceConnected(IBinder service) { connected[0] = service; }
            @Override public void onServiceDisconnected() { }
        }, name.getPackageName(), name.getClassName());

        assertTrue(client.bindService());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(binder, connected[0]);
        assertSame(binder, client.getService());
        assertTrue(client.waitForServiceStarted());
        assertTrue(client.unbindService());
        assertNull(client.getService());
    }

    /** Every waiter wakes on connect; a crashed or still pending binding is still undone. */
    @Test
    public void serviceClientWakesEveryWaiterAndUnbindsWhateverIsBound() throws Exception {
        ComponentName name = new ComponentName(context.getPackageName(), "jp.co.telvezo.SomeService");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name, new Binder());
        ServiceClient client = new ServiceClient(context, name.getPackageName(), name.getClassName());
        assertTrue(client.bindService());
        boolean[] started = new boolean[2];
        Thread[] waiters = new Thread[2];
        for (int i = 0; i < 2; i++) {
            int k = i;
            waiters[i] = new Thread(() -> started[k] = client.waitForServiceStarted());
            waiters[i].start();
        }
        long deadline = System.currentTimeMillis() + 5000;
        while ((waiters[0].getState() != Thread.State.WAITING || waiters[1].getState() != Thread.State.WAITING)
                && System.currentTimeMillis() < deadline) Thread.yield();
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread waiter : waiters) waiter.join(5000);
        assertTrue(started[0] && started[1]);

        ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(name);
        assertTrue(client.stopService());
        assertTrue(client.bindService());
        assertTrue(client.unbindService());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void resultReceiverReturnsTheResultOrTimesOut() throws Exception {
        SimpleResultReceiver receiver = new SimpleResultReceiver();
        // (Robolectric's ResultReceiver shadow short-circuits the parcelled proxy of getForSending.)
        new Thread(() -> receiver.send(7, null)).start();
        assertEquals(Integer.valueOf(7), receiver.getResultCodeOrNull(5000));
        assertNull(new SimpleResultReceiver().getResultCodeOrNull(50));
        assertNull(new SimpleResultReceiver().getResultCode(50));
    }

    @Test
    public void systemPropertyIsRead() {
        ShadowSystemProperties.override("persist.telvezo.test", "42");
        assertEquals("42", SystemPropertiesProxy.get("persist.telvezo.test"));
        assertEquals(Integer.valueOf(42), SystemPropertiesProxy.getInt("persist.telvezo.test", 0));
        assertEquals("none", SystemPropertiesProxy.get("persist.telvezo.absent", "none"));
    }

    @Test
    public void appInfoOfThisProcess() throws Exception {
        AppInfoUtils utils = new AppInfoUtils(context);
        String packageName = context.getPackageName();
        assertEquals(packageName, utils.getPackageName(packageName + ":remote"));
        assertEquals("Optimal Remote", utils.getDisplayLabel(context.getApplicationInfo().uid, packageName));
        try {
            utils.getDisplayLabel(99999, "isolated.process"); // a uid that owns no package
            fail("labelled");
        } catch (PackageManager.NameNotFoundException expected) {
        }
    }

    @Test
    public void fileLinesAreRead() throws Exception {
        File file = File.createTempFile("lines", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "one\ntwo\nthree\n".getBytes("UTF-8"));
        assertEquals("one\ntwo", FileUtils.read(file.getPath(), 2, 64));
        assertEquals("one\ntwo\nthree", FileUtils.read(file.getPath(), 0, 64));
        assertEquals("one", FileUtils.readFirstLine(file.getPath(), 64));
    }
}
