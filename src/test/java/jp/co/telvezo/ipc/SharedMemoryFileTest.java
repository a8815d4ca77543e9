package jp.co.telvezo.ipc;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedMemoryFileTest {

    @Test
    public void aRegionOpenedFromItsParcelledDescriptorReadsWhatWasWritten() {
        SharedMemoryFile created = SharedMemoryFile.create(4096);
        assertEquals(4096, created.getLength());
        // Written at offset 100; the opened mapping must see it at the same offset.
        created.getBuffer().putInt(100, 0x12345678);

        Parcel parcel = Parcel.obtain();
        // Only the length and the descriptor cross the parcel.
        new SharedMemoryFileInfo(created.getLength(), created.getFileDescriptor()).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SharedMemoryFileInfo info = SharedMemoryFileInfo.CREATOR.createFromParcel(parcel);
        SharedMemoryFile opened = SharedMemoryFile.open(info.length, info.descriptor);
        parcel.recycle();

        assertEquals(0x12345678, opened.getBuffer().getInt(100));
        opened.getBuffer().put(7, (byte) 42);
        // Writes through the opened mapping show in the created one, so both map the same memory.
        assertEquals(42, created.getBuffer().get(7));
        opened.close();
        created.close();
    }

    @Test
    public void anUnparcelledDescriptorOutlivesGarbageCollection() {
        SharedMemoryFile created = SharedMemoryFile.create(4096);
        created.getBuffer().putInt(0, 0x0badcafe);
        Parcel parcel = Parcel.obtain();
        new SharedMemoryFileInfo(created.getLength(), created.getFileDescriptor()).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SharedMemoryFileInfo info = SharedMemoryFileInfo.CREATOR.createFromParcel(parcel);
        // The parcel is recycled before the collection loop, so only the unparcelled info keeps
        // the descriptor.
        parcel.recycle();
        // Repeated gc and finalization give any finalizer of an unreferenced descriptor the chance
        // to run. The descriptor must still open afterwards.
        for (int i = 0; i < 10; i++) {
            System.gc();
            System.runFinalization();
        }

        SharedMemoryFile opened = SharedMemoryFile.open(info.length, info.descriptor);
        assertEquals(0x0badcafe, opened.getBuffer().getInt(0));
        opened.close();
        created.close();
    }
}
