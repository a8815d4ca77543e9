package jp.co.telvezo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** A self-signed RSA certificate and key for tests, made by the JDK's keytool, as PKCS#12 bytes. */
public final class TestPkcs12 {
    public static final String PASSWORD = "test-pass";

    private static byte[] sMade;

    /** Made once per test JVM: keytool takes seconds. */
    public static synchronized byte[] make() throws Exception {
        if (sMade != null) {
            // A clone is returned so callers cannot alter the cached bytes.
            return sMade.clone();
        }
        File file = File.createTempFile("test", ".p12");
        // The empty temp file is deleted so keytool creates a new keystore instead of trying to
        // load an empty one.
        file.delete();
        // Alias "test" is what CertificateTest reads back. Validity is in days.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-keysize", "2048", "-alias", "test", "-dname", "CN=localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        // A keytool that hangs fails the test after 60 s instead of blocking it.
        assertTrue(keytool.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, keytool.exitValue());
        sMade = Files.readAllBytes(file.toPath());
        file.delete();
        return sMade.clone();
    }
}
