package jp.co.telvezo.android.framebuffer;

public interface IFrameBuffer
{
    // フレームバッファに接続する
    int connect();

    // フレームバッファを終了する
    int shutdown();

    // 縮尺調整
    int setScale(double scale);

    /**
     * Fills fbi for the given monitor and returns an ErrorCode value.
     */
    int getMonitorInfo(int monitorId, FrameBufferInfo fbi);

    // フレームバッファ監視開始
    int start(int monitorId, FrameBufferInfo fbi);

    // フレームバッファ監視終了
    int stop();

    /**
     * スクリーンイメージの更新があるかを調べると共にフレームキャプチャを行う。
     *
     * @return ErrorCode
     */
    int update();
}
