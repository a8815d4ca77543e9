// Stand-in for the native library's Orsdp1HostReserveParam natives
// (jp.co.telvezo.orsdp1.host.Orsdp1HostReserveParam): the native reserve request, its fields kept per handle.
package jp.co.telvezo.orsdp1.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Orsdp1HostReserveParam.class)
public class ShadowOrsdp1HostReserveParam {

    /** The fields of a reserve request, as the native object holds them (read by the engine stand-in). */
    public static final class Param {
        public final String userId;
        public final String osDescription;
        public final int deviceType;
        public final boolean canConnectDirectly;
        public final String companyCode;
        public final String receiptNumber;

        Param(String userId, String osDescription, int deviceType, boolean canConnectDirectly,
                String companyCode, String receiptNumber) {
            this.userId = userId;
            this.osDescription = osDescription;
            this.deviceType = deviceType;
            this.canConnectDirectly = canConnectDirectly;
            this.companyCode = companyCode;
            this.receiptNumber = receiptNumber;
        }
    }

    private static final AtomicLong sNextId = new AtomicLong(1);
    private static final Map<Long, Param> sParams = new ConcurrentHashMap<>();

    /** The request for Orsdp1HostReserveParam.mObjectId, or null if there is none. */
    public static Param get(long objectId) {
        return sParams.get(objectId);
    }

    @Implementation
    protected static long create(String userId, String osDescription, int deviceType,
            boolean canConnectDirectly, String companyCode, String receiptNumber) {
        long id = sNextId.getAndIncrement();
        sParams.put(id, new Param(userId, osDescription, deviceType, canConnectDirectly,
                companyCode, receiptNumber));
        return id;
    }

    @Implementation
    protected static int destroy(long objectId) {
        return sParams.remove(objectId) != null ? 0 : 1;
    }
}
