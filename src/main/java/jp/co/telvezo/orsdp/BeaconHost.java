/*
 * Host side of the beacon. Its worker listens on the port for guest datagrams and reports each one
 * to the registered callback. It stops when a stop is requested or the callback says it handled a
 * guest.
 */
package jp.co.telvezo.orsdp;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * ビーコン(ホスト用)機能です。
 */
public class BeaconHost extends Beacon {

    private final Object mCallbackLock = new Object();
    private ICallback mCallback = null;

    public BeaconHost(Context context, int port, long intervalMillis) {
        super(context, port, intervalMillis);
    }

    /**
     * Can be called while the worker runs. The same lock is held around onFound, so this blocks
     * until a running callback returns; with a null callback, packets are received and dropped.
     */
    public void setCallback(ICallback callback) {
        synchronized (mCallbackLock) {
            mCallback = callback;
        }
    }

    @Override
    protected void runImpl(DatagramSocket socket) {
        try {
            socket.setBroadcast(true);
            socket.setReuseAddress(true);
            socket.setSoTimeout((int) mIntervalMillis);

            // The 1 ms stop check between receives, while receive itself blocks up to
            // intervalMillis, means a stop is seen within about one receive timeout. A true from
            // runOnce ends the loop, and with it the worker thread.
            while (!waitForStop(1)) {
                if (runOnce(socket)) {
                    break;
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    private boolean runOnce(DatagramSocket socket) {
        try {
            // A fresh 1024-byte buffer for each receive lets the callback keep the data array. A
            // longer datagram is cut to the buffer size.
            byte[] buffer = new byte[0x400];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);

            synchronized (mCallbackLock) {
                if (mCallback != null) {
                    return mCallback.onFound(packet.getSocketAddress(), packet.getData(), packet.getLength());
                }
            }

            return false;

        } catch (SocketTimeoutException e) {
            // 受信タイムアウトは正常系として扱う
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public interface ICallback {

        /**
         * ゲストが見つかった際に呼び出されます。
         *
         * @param socketAddress 送信元の IP アドレス情報。
         * @param data          送信されたデータ。
         * @param length        送信されたデータの長さ。
         * @return ゲストの存在を扱った場合は true を返します。
         */
        boolean onFound(SocketAddress socketAddress, byte[] data, int length);

    }

}
