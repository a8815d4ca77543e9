// Stand-in for the native library's SharedMemoryFile natives (jp.co.telvezo.ipc.SharedMemoryFile):
// a shareable region is an unlinked temporary file mapped read/write; a region opened from a
// descriptor maps the same file again through /proc/self/fd.
package jp.co.telvezo.ipc;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(SharedMemoryFile.class)
public class ShadowSharedMemoryFile {

    private static final class Region {
        final RandomAccessFile file;
        final ByteBuffer buffer;
        final int length;

        Region(RandomAccessFile file, int length) throws IOException {
            this.file = file;
            this.length = length;
            this.buffer = file.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, length);
        }
    }

    private static final AtomicLong sNextId = new AtomicLong(1);
    private static final Map<Long, Region> sRegions = new ConcurrentHashMap<>();

    private static long keep(Region region) {
        long id = sNextId.getAndIncrement();
        sRegions.put(id, region);
        return id;
    }

    @Implementation
    protected static long nativeCreate(int length) {
        if (length <= 0) {
            return 0;
        }
        try {
            File backing = File.createTempFile("shm", null);
            RandomAccessFile file = new RandomAccessFile(backing, "rw");
            backing.delete();
            file.setLength(length);
            return keep(new Region(file, length));
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected static long nativeOpen(int length, FileDescriptor fd) {
        if (length <= 0 || fd == null || !fd.valid()) {
            return 0;
        }
        int number = ReflectionHelpers.getField(fd, "fd");
        try {
            RandomAccessFile file = new RandomAccessFile("/proc/self/fd/" + number, "rw");
            if (file.length() < length) {
                file.close();
                return 0;
            }
            return keep(new Region(file, length));
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected static void nativeClose(long handle) {
        Region region = sRegions.remove(handle);
        if (region != null) {
            try {
                region.file.close();
            } catch (IOException e) {
                // Already closed: nothing is left to free.
            }
        }
    }

    @Implementation
    protected static FileDescriptor nativeCreateFileDescriptor(long handle) {
        Region region = sRegions.get(handle);
        try {
            return region == null ? null : region.file.getFD();
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected static ByteBuffer nativeWrapBuffer(long handle) {
        Region region = sRegions.get(handle);
        return region == null ? null : region.buffer;
    }

    @Implementation
    protected static int nativeGetLength(long handle) {
        Region region = sRegions.get(handle);
        return region == null ? 0 : region.length;
    }
}
