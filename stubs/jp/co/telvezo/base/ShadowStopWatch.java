// Stand-in for the native library's StopWatch natives (jp.co.telvezo.base.StopWatch):
// a monotonic clock (System.nanoTime) read in milliseconds.
package jp.co.telvezo.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(StopWatch.class)
public class ShadowStopWatch {

    private static final class Marks {
        long start;
        long lap;
    }

    private static final AtomicLong sNextId = new AtomicLong(1);
    private static final Map<Long, Marks> sWatches = new ConcurrentHashMap<>();

    @Implementation
    protected static long create() {
        long id = sNextId.getAndIncrement();
        Marks marks = new Marks();
        marks.start = marks.lap = System.nanoTime();
        sWatches.put(id, marks);
        return id;
    }

    @Implementation
    protected static void destroy(long objectId) {
        sWatches.remove(objectId);
    }

    @Implementation
    protected static void reset(long objectId) {
        Marks marks = sWatches.get(objectId);
        if (marks != null) {
            synchronized (marks) {
                marks.start = marks.lap = System.nanoTime();
            }
        }
    }

    @Implementation
    protected static long elapsed(long objectId) {
        Marks marks = sWatches.get(objectId);
        if (marks == null) {
            return 0;
        }
        synchronized (marks) {
            return (System.nanoTime() - marks.start) / 1000000L;
        }
    }

    @Implementation
    protected static long lap(long objectId) {
        Marks marks = sWatches.get(objectId);
        if (marks == null) {
            return 0;
        }
        synchronized (marks) {
            long now = System.nanoTime();
            long ms = (now - marks.lap) / 1000000L;
            // Only whole milliseconds are handed out; the remainder counts towards the next lap.
            marks.lap += ms * 1000000L;
            return ms;
        }
    }
}
