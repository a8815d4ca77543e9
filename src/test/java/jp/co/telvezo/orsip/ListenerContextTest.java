package jp.co.telvezo.orsip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.telvezo.base.Pkcs12Cert;
import jp.co.telvezo.base.TestPkcs12;

@RunWith(RobolectricTestRunner.class)
public class ListenerContextTest {

    @Test
    public void openListensWithTheCertificateAndSaysWhere() throws Exception {
        byte[] pkcs12 = TestPkcs12.make();
        ListenerContext listener = new ListenerContext(ListenerContext.Domain.IPV4,
                new Pkcs12Cert(pkcs12, TestPkcs12.PASSWORD));
        String where = listener.open(0);
        assertTrue(where, where.matches("sips:127\\.0\\.0\\.1:[0-9]+"));

        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(pkcs12), TestPkcs12.PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trust.getTrustManagers(), null);
        int port = Integer.parseInt(where.substring(where.lastIndexOf(':') + 1));
        try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket("127.0.0.1", port)) {
            socket.setSoTimeout(10000);
            socket.startHandshake();
            assertEquals(store.getCertificate("test"), socket.getSession().getPeerCertificates()[0]);
        }
        listener.destroy();
    }
}
