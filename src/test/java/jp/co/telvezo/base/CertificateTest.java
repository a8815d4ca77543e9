package jp.co.telvezo.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertificateTest {

    /**
     * Returns the raw marshalled bytes, so two objects' parcelled forms can be compared byte for
     * byte.
     */
    private static byte[] parcelled(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /**
     * The parcel is rewound to 0 before reading. Without that, the creator would read from the end
     * of the written data.
     */
    private static <T> T throughParcel(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void certificatesKeepTheirBytesThroughPemDerAndParcels() throws Exception {
        byte[] pkcs12 = TestPkcs12.make();
        Pkcs12Cert p12 = new Pkcs12Cert(pkcs12, TestPkcs12.PASSWORD);
        Pkcs12Cert duplicate = p12.duplicate();
        // The original is closed before the duplicate is parcelled, so the duplicate must stand on
        // its own.
        p12.close();
        Pkcs12Cert copy = throughParcel(duplicate, Pkcs12Cert.CREATOR);
        assertArrayEquals(parcelled(duplicate), parcelled(copy));
        assertThrows(RuntimeException.class, () -> new Pkcs12Cert(pkcs12, "wrong"));

        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(pkcs12), TestPkcs12.PASSWORD.toCharArray());
        byte[] der = store.getCertificate("test").getEncoded();
        // The MIME encoder wraps lines at 76 chars with CRLF, so the PEM parser must accept
        // wrapped, CRLF-separated Base64.
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(der)
                + "\n-----END CERTIFICATE-----\n";
        assertArrayEquals(der, new X509Cert(der).getDER());
        assertArrayEquals(der, new X509Cert(pem).getDER());
        assertArrayEquals(der, throughParcel(new X509Cert(pem), X509Cert.CREATOR).getDER());
        assertThrows(RuntimeException.class, () -> new X509Cert(new byte[] {1, 2, 3}));
        assertThrows(RuntimeException.class, () -> new X509Cert("not a certificate"));
    }

    @Test
    public void verifyDigestGivesZeroOnlyForAGoodSignature() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // Any bytes serve as the signed data.
        byte[] data = "cHJvZmlsZQ==".getBytes(StandardCharsets.US_ASCII);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data);
        byte[] sig = signer.sign();

        PublicKey key = new PublicKey(pair.getPublic().getEncoded());
        // A result of 0 means verified. A mismatched digest and a one-bit flip must both give
        // non-zero.
        assertEquals(0, key.verifyDigest(data, sig, PublicKey.DIGEST_ALGO_SHA256));
        assertNotEquals(0, key.verifyDigest(data, sig, PublicKey.DIGEST_ALGO_SHA1));
        // Flips one bit in the middle of the signature.
        sig[sig.length / 2] ^= 1;
        assertNotEquals(0, key.verifyDigest(data, sig, PublicKey.DIGEST_ALGO_SHA256));
        key.close();
        assertThrows(RuntimeException.class, () -> new PublicKey(new byte[] {1, 2, 3}));
    }
}
