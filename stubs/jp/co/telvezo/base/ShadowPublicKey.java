// Stand-in for the native library's PublicKey natives (jp.co.telvezo.base.PublicKey):
// imports an X.509 SubjectPublicKeyInfo and verifies RSA (PKCS#1 v1.5) signatures with java.security.
package jp.co.telvezo.base;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PublicKey.class)
public class ShadowPublicKey {

    private static final AtomicLong sNextId = new AtomicLong(1);
    private static final Map<Long, java.security.PublicKey> sKeys = new ConcurrentHashMap<>();

    @Implementation
    protected static long create(byte[] buf) {
        if (buf == null) {
            return 0;
        }
        try {
            java.security.PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(buf));
            long id = sNextId.getAndIncrement();
            sKeys.put(id, key);
            return id;
        } catch (GeneralSecurityException e) {
            return 0;
        }
    }

    @Implementation
    protected static void destroy(long objectId) {
        sKeys.remove(objectId);
    }

    /** 0 when sig is a valid signature over data; 1 when it is not; -1 for a bad handle, argument or algorithm. */
    @Implementation
    protected static int verifyDigest(long objectId, byte[] data, byte[] sig, int algorithm) {
        java.security.PublicKey key = sKeys.get(objectId);
        String[] names = {"MD5withRSA", "SHA1withRSA", "SHA256withRSA"};
        if (key == null || data == null || sig == null || algorithm < 0 || algorithm >= names.length) {
            return -1;
        }
        try {
            Signature verifier = Signature.getInstance(names[algorithm]);
            verifier.initVerify(key);
            verifier.update(data);
            return verifier.verify(sig) ? 0 : 1;
        } catch (GeneralSecurityException e) {
            return 1;
        }
    }
}
