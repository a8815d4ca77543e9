/*
 * Static argument checks for ORSDP1 settings. Each one passes the value to a native validator and
 * throws IllegalArgumentException when the validator rejects it.
 */
package jp.co.telvezo.orsdp1;

public class Orsdp1Validator {

    public static void validateBaseUrl(String baseUrl) {
        if (!nativeValidateBaseUrl(baseUrl)) {
            throw new IllegalArgumentException("invalid baseUrl.");
        }
    }

    public static void validateCompanyCode(String companyCode) {
        // Unlike the boolean checks, this native call returns an int code, and any value other
        // than 0 counts as invalid.
        int e = nativeValidateComapnyCode(companyCode);
        if (e != 0) {
            throw new IllegalArgumentException("invalid companyCode.");
        }
    }

    public static void validateReceiptNumber(String receiptNumber) {
        if (!nativeValidateReceiptNumber(receiptNumber)) {
            throw new IllegalArgumentException("invalid receiptNumber.");
        }
    }

    /**
     * The hostname and port are judged together by one native call.
     */
    public static void validateProxyServer(String hostname, int port) {
        if (!nativeValidateProxyServer(hostname, port)) {
            throw new IllegalArgumentException("invalid ProxyServer.");
        }
    }

    private static native boolean nativeValidateBaseUrl(String baseUrl);

    private static native int nativeValidateComapnyCode(String companyCode);

    private static native boolean nativeValidateReceiptNumber(String receiptNumber);

    private static native boolean nativeValidateProxyServer(String hostname, int port);

}
