package jp.co.telvezo.base;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StopWatchTest {

    @Test
    public void lapAndElapsedCountMilliseconds() {
        // This is taken before the watch exists, so the real elapsed time bounds the sum of both
        // laps from above.
        long begin = System.nanoTime();
        StopWatch watch = new StopWatch();
        long deadline = System.currentTimeMillis() + 5000;
        // Busy-waits until the watch shows 50 ms. The 5 s deadline fails the test if the watch
        // never advances.
        while (watch.elapsed() < 50) {
            assertTrue(System.currentTimeMillis() < deadline);
        }
        long lap = watch.lap();
        long second = watch.lap();
        long real = (System.nanoTime() - begin) / 1000000L;
        // Each lap counts from the previous one; elapsed still counts from the start.
        assertTrue(lap >= 50 && lap + second <= real);
        assertTrue(watch.elapsed() >= lap + second);
        long reset = System.nanoTime();
        watch.reset();
        assertTrue(watch.elapsed() <= (System.nanoTime() - reset) / 1000000L);
        watch.close();
    }
}
