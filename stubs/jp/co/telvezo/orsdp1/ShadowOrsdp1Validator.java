// Stand-in for the native library's Orsdp1Validator natives (jp.co.telvezo.orsdp1.Orsdp1Validator):
// checks the reservation server's base URL, company code, receipt number and proxy host:port.
package jp.co.telvezo.orsdp1;

import java.net.URI;
import java.net.URISyntaxException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.telvezo.net.proxy.ProxyProperties;

@Implements(Orsdp1Validator.class)
public class ShadowOrsdp1Validator {

    /** An absolute http or https URL with a host. */
    @Implementation
    protected static boolean nativeValidateBaseUrl(String baseUrl) {
        if (baseUrl == null) {
            return false;
        }
        try {
            URI uri = new URI(baseUrl);
            String scheme = uri.getScheme();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /** 0 for a non-empty code of printable ASCII without spaces, 1 otherwise (null included). */
    @Implementation
    protected static int nativeValidateComapnyCode(String companyCode) {
        return companyCode != null && companyCode.matches("[\\x21-\\x7e]+") ? 0 : 1;
    }

    /** Receipt numbers are digits only. */
    @Implementation
    protected static boolean nativeValidateReceiptNumber(String receiptNumber) {
        return receiptNumber != null && receiptNumber.matches("[0-9]+");
    }

    @Implementation
    protected static boolean nativeValidateProxyServer(String hostname, int port) {
        return ProxyProperties.isValidHost(hostname) && ProxyProperties.isValidPort(port);
    }
}
