package jp.co.telvezo.android.framebuffer;

/**
 * エラーコード
 *
 */
public final class ErrorCode {
    /**
     * Return values of the IFrameBuffer methods; OK is zero and failures are positive.
     */
    public static final int OK         =  0; //!< 正常終了
    public static final int INVAL      =  1; //!< 不正な引数
    public static final int NOMEM      =  2; //!< メモリが足りない
    public static final int PERM       =  3; //!< アクセス違反
    public static final int OPNOTSUPP  =  4; //!< 未対応の機能
    public static final int AGAIN      =  5; //!< もう一度実行すべき（主にバッファ溢れ時）
    public static final int INPROGRESS =  6; //!< 処理中である
    public static final int NEED_RESET =  7; //!< リセットが必要
    public static final int ALREADY    =  8; //!< 既に一回呼ばれている
    public static final int ILLSTAT    =  9; //!< 不正な状態
    public static final int BADIMPL    = 10; //!< 実装が不十分

    /**
     * The only negative code; every other code is zero or positive.
     */
    public static final int GENERIC = -1;
}
