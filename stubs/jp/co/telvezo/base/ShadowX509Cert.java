// Stand-in for the native library's X509Cert natives (jp.co.telvezo.base.X509Cert):
// parses PEM and DER certificates with CertificateFactory("X.509").
package jp.co.telvezo.base;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(X509Cert.class)
public class ShadowX509Cert {

    private static final AtomicLong sNextId = new AtomicLong(1);
    private static final Map<Long, X509Certificate> sCerts = new ConcurrentHashMap<>();

    /** The certificate for X509Cert.mObjectId, or null if there is none. */
    public static X509Certificate get(long objectId) {
        return sCerts.get(objectId);
    }

    private static long parse(byte[] encoded) {
        if (encoded == null) {
            return 0;
        }
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(encoded));
            long id = sNextId.getAndIncrement();
            sCerts.put(id, cert);
            return id;
        } catch (GeneralSecurityException e) {
            return 0;
        }
    }

    @Implementation
    protected static long createFromPEM(String certPem) {
        return certPem == null || !certPem.contains("-----BEGIN CERTIFICATE-----") ? 0
                : parse(certPem.getBytes(StandardCharsets.US_ASCII));
    }

    @Implementation
    protected static long createFromDER(byte[] certDer) {
        return certDer == null || certDer.length == 0 || certDer[0] != 0x30 ? 0 : parse(certDer);
    }

    @Implementation
    protected static void destroy(long objectId) {
        sCerts.remove(objectId);
    }

    @Implementation
    protected static byte[] getDER(long objectId) {
        X509Certificate cert = sCerts.get(objectId);
        try {
            return cert == null ? null : cert.getEncoded();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
