/*
 * Runs a UDP beacon on a background thread, aimed at the Wi-Fi subnet's broadcast address. The
 * constructor checks the port and interval and derives the broadcast address from the current DHCP
 * information. start launches one worker thread, which binds a socket to the port and hands it to
 * the subclass's runImpl. mThreadLock guards the single thread slot, which the worker clears when
 * it ends. mStopRequestedLock guards the stop flag that stopImpl sets and waitForStop checks, so
 * subclasses loop on waitForStop until it reports a stop.
 */
package jp.co.telvezo.orsdp;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * ビーコン機能の抽象クラスです。
 */
public abstract class Beacon {

    private static final String TAG = Beacon.class.getSimpleName();

    protected final int mPort;
    protected final long mIntervalMillis;
    /**
     * Broadcast address of the current Wi-Fi subnet, or null when no IP is assigned or the DHCP
     * info could not be read; start refuses to run while it is null.
     */
    protected final InetAddress mAddress;

    private final Object mThreadLock = new Object();
    /**
     * Non-null from start until the worker finishes. The worker clears it, not stop, so start
     * succeeds again only after the previous thread has exited.
     */
    private Thread mThread = null;

    private final Object mStopRequestedLock = new Object();
    private boolean mStopRequested = false;

    /**
     * @param context        コンテキスト。
     * @param port           使用するポート。
     * @param intervalMillis ビーコン送信間隔のミリ秒です。
     */
    public Beacon(Context context, int port, long intervalMillis) {
        WifiManager wm = getWifiManager(context);

        verifyPort(port);
        verifyIntervalMillis(intervalMillis);

        mPort = port;
        mIntervalMillis = intervalMillis;
        mAddress = getBroadcastAddress(wm);
    }

    /**
     * ビーコン機能を開始します。
     *
     * @return 開始に成功した場合は true を返します。既に開始済みの場合やアドレスが使用できない場合は false を返します。
     */
    public boolean start() {
        synchronized (mThreadLock) {

            if (mThread != null) {
                Log.d(TAG, "already started.");
                return false;
            }

            if (mAddress == null) {
                Log.d(TAG, "cannot use address.");
                return false;
            }

            Log.d(TAG, "start...");

            // Clearing the flag before the new thread starts keeps a stop request left from an
            // earlier run from ending this one at once.
            synchronized (mStopRequestedLock) {
                mStopRequested = false;
            }
            mThread = new Thread(mThreadTask);
            mThread.start();
            return true;
        }
    }

    /**
     * ビーコン機能を停止します。
     *
     * @return {@link #stopImpl()} の戻り値を返します。既に停止済みの場合は false を返します。
     */
    public boolean stop() {
        synchronized (mThreadLock) {
            if (mThread == null) {
                Log.d(TAG, "already stopped.");
                return false;
            }

            Log.d(TAG, "stop...");
            return stopImpl();
        }
    }

    protected abstract void runImpl(DatagramSocket socket);

    /**
     * Sets the stop flag without notifying waiters, so the worker sees it only when its timed wait
     * in waitForStop returns. Subclasses may override this, and its return value becomes stop's
     * result, which is false here.
     */
    protected boolean stopImpl() {
        synchronized (mStopRequestedLock) {
            mStopRequested = true;
        }
        return false;
    }

    protected boolean waitForStop() {
        return waitForStop(mIntervalMillis);
    }

    /**
     * Returns true when a stop was requested or the wait was interrupted, and false after a plain
     * timeout. For example, with waitMillis 1000 and no request it waits up to a second and
     * returns false.
     */
    protected boolean waitForStop(long waitMillis) {
        try {
            synchronized (mStopRequestedLock) {
                mStopRequestedLock.wait(waitMillis);
                if (mStopRequested) {
                    return true;
                }
            }
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return true;
        }
    }

    private final Runnable mThreadTask = new Runnable() {
        @Override
        public void run() {
            try {
                // SO_REUSEADDR is set before binding, so a guest and a host can share the port;
                // if binding fails anyway, the thread ends without calling runImpl.
                DatagramSocket socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(mPort));
                try {
                    runImpl(socket);
                } finally {
                    socket.close();
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }

            synchronized (mThreadLock) {
                mThread = null;
            }
        }
    };

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Accepts ports 1 through 65535 only.
     */
    private static void verifyPort(int port) {
        if (port <= 0) {
            throw new IllegalArgumentException("port <= 0.");
        }
        if (port >= 65536) {
            throw new IllegalArgumentException("port >= 65536.");
        }
    }

    private static void verifyIntervalMillis(long intervalMillis) {
        if (intervalMillis <= 0) {
            throw new IllegalArgumentException("intervalMillis <= 0.");
        }
    }

    private static InetAddress getBroadcastAddress(WifiManager wifiManager) {
        return getBroadcastAddress(wifiManager.getDhcpInfo());
    }

    private static InetAddress getBroadcastAddress(DhcpInfo info) {
        // A null DhcpInfo lands in the NullPointerException catch and yields null, just as an
        // ipAddress of 0 does.
        try {
            if (info.ipAddress == 0) {
                // IPが未取得の場合
                return null;
            }

            return InetAddress.getByAddress(getAddressBytes(info));

        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] getAddressBytes(DhcpInfo info) {
        // Keeps the network bits of the IP and sets every host bit. With ip 0x1401A8C0 and mask
        // 0x00FFFFFF, ip & mask is 0x0001A8C0; OR with ~mask 0xFF000000 gives 0xFF01A8C0.
        int broadcast = (info.ipAddress & info.netmask) | ~info.netmask;
        return getAddressBytes(broadcast);
    }

    private static byte[] getAddressBytes(int addr) {

        byte[] quads = new byte[4];
        // Byte k of the int becomes quads[k], lowest byte first. 0xFF01A8C0 gives {0xC0, 0xA8,
        // 0x01, 0xFF}, which InetAddress reads as 192.168.1.255.
        for (int k = 0; k < 4; ++k) {
            quads[k] = (byte) ((addr >> (8 * k)) & 0xFF);
        }

        return quads;
    }

}
