package jp.co.telvezo.optimalremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.telvezo.orcp1.host.SysInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ORIASysInfoTest {

    /** A request for the basic category yields the OS, hardware and CPU items under the sysinfo_key_* strings. */
    @Test
    public void basicCategoryYieldsOsHardwareAndCpuItems() {
        Context context = RuntimeEnvironment.getApplication();
        SysInfo.IProvider provider = new ORIASysInfo(context).getProvider();

        // The pushed byte selects the category; 1 is the basic one.
        provider.pushItems(new byte[] {1});
        List<SysInfo.Item> items = new ArrayList<>();
        // Items are drained in order, because the keys below are matched by index.
        while (provider.hasMoreItems()) {
            items.add(provider.popItem());
        }
        // Three groups, each a heading then its entries: OS at 0 with 5 entries, hardware at 6
        // with 3, CPU at 10 with 2, 13 items in all.
        int[] keys = {R.string.sysinfo_key_os_key, R.string.sysinfo_key_os_name, R.string.sysinfo_key_os_firmware,
                R.string.sysinfo_key_os_baseband, R.string.sysinfo_key_os_kernel, R.string.sysinfo_key_os_build,
                R.string.sysinfo_key_hardware_key, R.string.sysinfo_key_hardware_model_number,
                R.string.sysinfo_key_hardware_model_name, R.string.sysinfo_key_hardware_board,
                R.string.sysinfo_key_cpu_key, R.string.sysinfo_key_cpu_processor, R.string.sysinfo_key_cpu_clock_frequency};
        assertEquals(keys.length, items.size());
        for (int i = 0; i < keys.length; i++) {
            assertEquals(context.getString(keys[i]), items.get(i).getKey());
        }
        // Group headings carry no value; the OS name names the app type.
        assertNull(items.get(0).getValue());
        assertNull(items.get(6).getValue());
        assertTrue(items.get(1).getValue().endsWith("In-App Remote"));
        assertEquals(android.os.Build.MODEL, items.get(7).getValue());

        // Only the basic category is offered.
        provider.pushItems(new byte[] {2});
        assertFalse(provider.hasMoreItems());
    }

    /** The support log's sys info holds the mandatory header lines and the optional ones that have a value. */
    @Test
    public void supportLogHoldsMandatoryAndOptionalLines() {
        Context context = RuntimeEnvironment.getApplication();
        String sysInfo = new ORIASupportLog(context).getParam().sysInfo;

        // Header lines end in CRLF; the first four must come in exactly this order, while the rest
        // are only checked for presence.
        assertTrue(sysInfo, sysInfo.startsWith("X-Optimal-Remote-Version: 1.0\r\n"
                + "X-Optimal-Remote-Os: Android " + android.os.Build.VERSION.RELEASE + " In-App Remote\r\n"
                + "X-Optimal-Remote-OsType: 6\r\n"
                + "X-Optimal-Remote-Os-Version: " + android.os.Build.VERSION.RELEASE + "\r\n"));
        assertTrue(sysInfo, sysInfo.contains("X-Optimal-Remote-Maker: " + android.os.Build.MANUFACTURER + "\r\n"));
        assertTrue(sysInfo, sysInfo.contains("X-Optimal-Remote-Model: " + android.os.Build.MODEL + "\r\n"));
        // Only the start of the drive line is checked.
        assertTrue(sysInfo, sysInfo.contains("X-Optimal-Remote-Drive-Info: sys10(:"));
        // No memory size is reported, so that optional line is left out.
        assertFalse(sysInfo, sysInfo.contains("X-Optimal-Remote-Memory"));
    }
}
