/*
 * Result codes for a resolve request. 0 means success; the other codes name which check of the
 * response failed.
 */
package jp.co.telvezo.orsdp1.host;

public class Orsdp1HostResolveErrorCode {

	public static final int OK = 0;
	public static final int HTTP_NOT_READY = 1;
	public static final int HTTP_RES_NOT_OK = 2;
	public static final int NEED_CONFIRM_INVALID = 3;
	public static final int PEER_IS_READY_INVALID = 4;
	public static final int PEER_IS_NOT_READY = 5;
	public static final int SESSION_ID_INVALID = 6;
	public static final int URL_LIST_INVALID = 7;
	public static final int BODY_IS_NOT_DONE = 8;
	public static final int BODY_INVALID = 9;
}
