// Stand-in for the native library's Pkcs12Cert natives (jp.co.telvezo.base.Pkcs12Cert):
// imports a PKCS#12 certificate and private key with KeyStore("PKCS12").
package jp.co.telvezo.base;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Pkcs12Cert.class)
public class ShadowPkcs12Cert {

    /** An imported PKCS#12: its key store, the password that opens it, and its bytes. */
    public static final class Imported {
        public final KeyStore keyStore;
        public final char[] password;
        final byte[] pkcs12;

        Imported(KeyStore keyStore, char[] password, byte[] pkcs12) {
            this.keyStore = keyStore;
            this.password = password;
            this.pkcs12 = pkcs12;
        }
    }

    private static final AtomicLong sNextId = new AtomicLong(1);
    private static final Map<Long, Imported> sCerts = new ConcurrentHashMap<>();

    /** The import for Pkcs12Cert.mObjectId, or null if there is none. */
    public static Imported get(long objectId) {
        return sCerts.get(objectId);
    }

    @Implementation
    protected static long create(byte[] pkcs12, String password) {
        if (pkcs12 == null) {
            return 0;
        }
        char[] chars = password == null ? new char[0] : password.toCharArray();
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new ByteArrayInputStream(pkcs12), chars);
            long id = sNextId.getAndIncrement();
            sCerts.put(id, new Imported(keyStore, chars, pkcs12.clone()));
            return id;
        } catch (GeneralSecurityException | IOException e) {
            return 0;
        }
    }

    @Implementation
    protected static void destroy(long objectId) {
        sCerts.remove(objectId);
    }

    @Implementation
    protected static byte[] getPkcs12(long objectId) {
        Imported imported = sCerts.get(objectId);
        return imported == null ? null : imported.pkcs12.clone();
    }
}
