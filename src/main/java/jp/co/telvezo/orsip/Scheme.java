/*
 * Integer codes for connection schemes, with 0 meaning unknown.
 */
package jp.co.telvezo.orsip;

public class Scheme {
    public static final int UNKNOWN = 0;

    public static final int DIRECT_SECURE = 1;

    public static final int RELAY_SECURE = 2;

    public static final int WSS = 3;

    public static final int WS = 4;
}
