package jp.co.telvezo.orsdp1.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Orsdp1HostConfigTest {

    @Test
    public void goodValuesBuildAConfigAndAReserveParam() {
        Orsdp1HostConfig config = new Orsdp1HostConfig.Builder("http://127.0.0.1:8080/orsdp")
                .setCompanyCode("ACME-01").setProxyServer("proxy.local", 3128).create();
        assertEquals("ACME-01", config.companyCode);
        assertEquals(3128, config.proxyPort);
        config = new Orsdp1HostConfig.Builder("https://127.0.0.1/").setCompanyCode("ACME-01")
                .setReceiptNumber("123456").setProxyServer(null, 0).create();
        assertNull(config.companyCode);
        assertEquals("123456", config.receiptNumber);
        assertEquals(-1, config.proxyPort);

        Orsdp1HostReserveParam param = new Orsdp1HostReserveParam.Builder("user", "Android 15", 2, true)
                .setReceiptNumber("123456").setCompanyCode("ACME-01").create();
        Parcel parcel = Parcel.obtain();
        param.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The param goes through a parcel and the copy is written again, to check what the copy
        // holds.
        Orsdp1HostReserveParam copy = Orsdp1HostReserveParam.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        Parcel again = Parcel.obtain();
        copy.writeToParcel(again, 0);
        again.setDataPosition(0);
        // The values are read in the order written: two strings, the int, the boolean as 1, and
        // the company code. The company code was set after the receipt number, so the receipt
        // number reads back as null.
        assertEquals("user", again.readString());
        assertEquals("Android 15", again.readString());
        assertEquals(2, again.readInt());
        assertEquals(1, again.readInt());
        assertEquals("ACME-01", again.readString());
        assertNull(again.readString());
        again.recycle();

        // Once both are garbage, their native objects are destroyed.
        long[] ids = {ReflectionHelpers.getField(param, "mObjectId"), ReflectionHelpers.getField(copy, "mObjectId")};
        // The test drops its references so both objects can be collected.
        param = null;
        copy = null;
        // A gc call is only a request, so it is repeated up to 50 times until both native entries
        // are gone.
        for (int i = 0; i < 50 && (ShadowOrsdp1HostReserveParam.get(ids[0]) != null
                || ShadowOrsdp1HostReserveParam.get(ids[1]) != null); i++) {
            System.gc();
            System.runFinalization();
        }
        assertNull(ShadowOrsdp1HostReserveParam.get(ids[0]));
        assertNull(ShadowOrsdp1HostReserveParam.get(ids[1]));
    }

    @Test
    public void badValuesAreRefused() {
        // Null, empty, a non-http scheme, a missing scheme and a missing host are all refused.
        for (String url : new String[] {null, "", "ftp://127.0.0.1/", "127.0.0.1/path", "http://"}) {
            refused(() -> new Orsdp1HostConfig.Builder(url));
        }
        Orsdp1HostConfig.Builder config = new Orsdp1HostConfig.Builder("http://127.0.0.1/");
        Orsdp1HostReserveParam.Builder param = new Orsdp1HostReserveParam.Builder("u", "os", 2, true);
        for (String code : new String[] {null, "", "AC ME"}) {
            refused(() -> config.setCompanyCode(code));
            refused(() -> param.setCompanyCode(code));
        }
        // A letter among the digits is refused.
        for (String receipt : new String[] {null, "", "12a4"}) {
            refused(() -> config.setReceiptNumber(receipt));
            refused(() -> param.setReceiptNumber(receipt));
        }
        refused(() -> config.setProxyServer("", 3128));
        // With a host given, ports 0 and 65536 are refused, although null with 0 is accepted
        // above.
        refused(() -> config.setProxyServer("proxy.local", 0));
        refused(() -> config.setProxyServer("proxy.local", 65536));
    }

    /**
     * This passes only when the action throws IllegalArgumentException. fail() throws
     * AssertionError, which is not caught, so acceptance fails the test.
     */
    private static void refused(Runnable build) {
        try {
            build.run();
            fail("accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
