// Stand-in for the native library's OrsdpEngine natives (jp.co.telvezo.orsdp.OrsdpEngine): the base
// engine handle; progress, cancel and destroy go to the engine registered under it
// (jp.co.telvezo.orsdp1.host.ShadowOrsdp1HostEngine registers the reservation engine).
package jp.co.telvezo.orsdp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(OrsdpEngine.class)
public class ShadowOrsdpEngine {

    /** A native engine behind a base handle; codes as the natives return them (6 = running, 0 = finished). */
    public interface Engine {
        int progress(int elapsedMsec);

        int cancel();

        void destroy();
    }

    private static final AtomicLong sNextId = new AtomicLong(1);
    private static final Map<Long, Engine> sEngines = new ConcurrentHashMap<>();

    public static long register(Engine engine) {
        long id = sNextId.getAndIncrement();
        sEngines.put(id, engine);
        return id;
    }

    public static Engine get(long id) {
        return sEngines.get(id);
    }

    @Implementation
    protected static int destroy(long thisObj) {
        Engine engine = sEngines.remove(thisObj);
        if (engine == null) {
            return 1;
        }
        engine.destroy();
        return 0;
    }

    @Implementation
    protected static int progress(long thisObj, int elapsedMsec) {
        Engine engine = sEngines.get(thisObj);
        return engine == null ? 1 : engine.progress(elapsedMsec);
    }

    @Implementation
    protected static int cancel(long thisObj) {
        Engine engine = sEngines.get(thisObj);
        return engine == null ? 1 : engine.cancel();
    }
}
