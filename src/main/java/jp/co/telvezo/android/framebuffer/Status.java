package jp.co.telvezo.android.framebuffer;

/**
 * フレームバッファが持つステータス
 */
public final class Status
{
    /**
     * Lifecycle states of a frame buffer; the numbers are not ordered by the sequence in which
     * states occur.
     */
    public static final int IDLE               = 0;  //!< 初期化前の状態
    public static final int STARTING           = 1;  //!< 開始準備中の状態
    public static final int START_DONE         = 2;  //!< 開始処理が完了した状態
    public static final int START_FAILED       = 3;  //!< 開始処理に失敗した状態
    public static final int STOPPED_BY_USER    = 4;  //!< リモートから停止が通知された状態
    public static final int STOPPING           = 5;  //!< 停止処理中の状態
    public static final int CAPTURING          = 6;  //!< 監視処理の状態
}
