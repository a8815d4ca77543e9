// Stand-in for the native library's Throughput natives (jp.co.telvezo.base.Throughput):
// bits per second from a byte count and milliseconds, in bps, kbps (10^3) and Mbps (10^6).
package jp.co.telvezo.base;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Throughput.class)
public class ShadowThroughput {

    private static double bitsPerSecond(int bytes, int elapsedTimeInMs) {
        // No time elapsed gives no rate rather than a division by zero.
        return elapsedTimeInMs <= 0 ? 0.0 : bytes * 8.0 * 1000.0 / elapsedTimeInMs;
    }

    @Implementation
    protected static double bps(int bytes, int elapsedTimeInMs) {
        return bitsPerSecond(bytes, elapsedTimeInMs);
    }

    @Implementation
    protected static double kbps(int bytes, int elapsedTimeInMs) {
        return bitsPerSecond(bytes, elapsedTimeInMs) / 1e3;
    }

    @Implementation
    protected static double Mbps(int bytes, int elapsedTimeInMs) {
        return bitsPerSecond(bytes, elapsedTimeInMs) / 1e6;
    }
}
