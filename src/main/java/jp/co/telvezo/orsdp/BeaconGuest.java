/*
 * Guest side of the beacon. Its worker broadcasts the caller's key as one UDP datagram to the
 * subnet broadcast address and port, once per interval, until a stop is requested.
 */
package jp.co.telvezo.orsdp;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * ビーコン(ゲスト用)機能です。
 */
public class BeaconGuest extends Beacon {

    /**
     * Each instance sends its own key.
     */
    private final byte[] mKey;

    public BeaconGuest(Context context, byte[] key, int port, long intervalMillis) {
        super(context, port, intervalMillis);

        if (key == null) {
            throw new NullPointerException("key must not be null.");
        }
        // Keys shorter than 16 bytes are rejected. The array itself is stored, not copied, and
        // sent whole as the payload.
        if (key.length < 0x10) {
            throw new IllegalArgumentException("key is too short.");
        }

        mKey = key;
    }

    @Override
    protected void runImpl(DatagramSocket socket) {
        try {
            socket.setBroadcast(true);
            socket.setReuseAddress(true);
            socket.setSoTimeout((int) mIntervalMillis);

            // waitForStop waits one interval before each send, so the first packet goes out one
            // interval after start. A failed send is logged and the loop goes on.
            while (!waitForStop()) {
                runOnce(socket);
            }

        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    private void runOnce(DatagramSocket socket) {
        try {
            socket.send(createPacket());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private DatagramPacket createPacket() {
        return new DatagramPacket(mKey, mKey.length, mAddress, mPort);
    }

}
