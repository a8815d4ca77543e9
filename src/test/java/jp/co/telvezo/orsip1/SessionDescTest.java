package jp.co.telvezo.orsip1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.SharedPreferences;
import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.telvezo.base.TestPkcs12;
import jp.co.telvezo.base.X509Cert;

@RunWith(RobolectricTestRunner.class)
public class SessionDescTest {

    private static byte[] parcelled(SessionDesc desc) {
        Parcel parcel = Parcel.obtain();
        desc.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    @Test
    public void parametersSurviveAParcelAndSharedPreferences() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(TestPkcs12.make()), TestPkcs12.PASSWORD.toCharArray());
        X509Cert cert = new X509Cert(store.getCertificate("test").getEncoded());

        SessionDesc desc = new SessionDesc("sips:127.0.0.1:5061 wss://127.0.0.1/sip", "session-1");
        desc.setTcpParam(5000);
        desc.setTlsParam(0, false, new X509Cert[] {cert}, null);
        desc.setProxyParam("proxy://user:pass@127.0.0.1:3128");
        desc.setSipParam(15000);
        desc.setRetryParam(2000, 0);
        byte[] expected = parcelled(desc);

        Parcel parcel = Parcel.obtain();
        desc.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertArrayEquals(expected, parcelled(SessionDesc.CREATOR.createFromParcel(parcel)));
        parcel.recycle();

        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("desc", 0);
        SharedPreferences.Editor editor = pref.edit();
        desc.putToSharedPreferences(editor, "s");
        editor.commit();
        assertArrayEquals(expected, parcelled(SessionDesc.fromSharedPreferences(pref, "s")));
        desc.close();
    }

    @Test
    public void badValuesAreRefused() {
        assertThrows(RuntimeException.class, () -> new SessionDesc("", "session-1"));
        assertThrows(RuntimeException.class, () -> new SessionDesc("sips:127.0.0.1:5061", ""));
        SharedPreferences empty = RuntimeEnvironment.getApplication().getSharedPreferences("none", 0);
        assertThrows(RuntimeException.class, () -> SessionDesc.fromSharedPreferences(empty, "missing"));

        SessionDesc plain = new SessionDesc("sips:127.0.0.1:5061", "session-1");
        SessionDesc refused = new SessionDesc("sips:127.0.0.1:5061", "session-1");
        refused.setTcpParam(-1);
        refused.setSipParam(60001);
        refused.setRetryParam(-1, 1);
        refused.setProxyParam("127.0.0.1:3128");
        refused.setTlsParam(-5, true, null, null);
        assertArrayEquals(parcelled(plain), parcelled(refused));
        refused.setRetryParam(1000, 3);
        assertFalse(Arrays.equals(parcelled(plain), parcelled(refused)));
    }
}
