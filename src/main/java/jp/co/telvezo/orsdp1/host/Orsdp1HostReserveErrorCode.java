/*
 * Result codes for a reserve request, with 0 meaning success.
 */
package jp.co.telvezo.orsdp1.host;

public class Orsdp1HostReserveErrorCode {

	public static final int OK = 0;
	public static final int HTTP_NOT_READY = 1;
	public static final int HTTP_RES_NOT_OK = 2;
	public static final int RECEIPT_NUMBER_INVALID = 3;
	public static final int COOKIE_INVALID = 4;
}
