/*
 * Integer codes for HTTP methods, used as setRequest's method argument; DefaultHttpClientImpl
 * builds only GET and POST.
 */
package jp.co.telvezo.base.http;

/**
 * HTTPメソッドの種類を定義するクラス
 */
public class HttpMethod {
    public static final int GET = 0;
    public static final int OPTIONS = 1;
    public static final int HEAD = 2;
    public static final int PUT = 3;
    public static final int POST = 4;
    public static final int DELETE = 5;
    public static final int TRACE = 6;
    public static final int CONNECT = 7;
}
