package jp.co.telvezo.base.http;

/**
 * HttpClientクラス利用時に使用するエラーコード
 */
public class ErrorCode {
    public static final int OK = 0;
    public static final int INVAL = 1;      // invalid arguments
    public static final int ILLSTAT = 2;    // illegal state
    public static final int MORE = 3;       // need more data
    public static final int BADFMT = 4;     // invalid format
    public static final int NOMEM = 5;      // no memory
    public static final int IO = 6;         // I/O error
    /**
     * progress() returns this while the worker is still running or has not been started.
     */
    public static final int INPROGRESS = 7; // still in progress
    public static final int NOENT = 8;      // no such entity
    public static final int GENERIC = 9;
}
