package jp.co.telvezo.ore1.host.sysinfo.item;

import android.content.Context;
import android.os.Build;

import java.io.IOException;

import jp.co.telvezo.ore1.host.sysinfo.ResourcedItem;
import jp.co.telvezo.ore1.host.sysinfo.ResourcedKey;
import jp.co.telvezo.utils.FileUtils;

/**
 * CPU items: processor and clock frequency.
 */
public class Cpu {

    public interface IResId extends ResourcedKey.IResId {
        int processor();
        int clockFrequency();
    }

    public static class Processor extends ResourcedItem {
        public Processor(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            return get();
        }

        /**
         * The processor line of /proc/cpuinfo ("Processor" on older ARM kernels, "model name"
         * elsewhere); the hardware name when there is none.
         */
        public static String get() {
            try {
                // Lines without a colon are skipped. The first line named "Processor" or "model
                // name" wins.
                for (String line : FileUtils.read("/proc/cpuinfo", 0, 4096).split("\n")) {
                    final int colon = line.indexOf(':');
                    if (colon < 0) {
                        continue;
                    }
                    final String name = line.substring(0, colon).trim();
                    // The name is trimmed first, so the tab before the colon in /proc/cpuinfo
                    // doesn't matter.
                    if (name.equals("Processor") || name.equals("model name")) {
                        return line.substring(colon + 1).trim();
                    }
                }
            } catch (final IOException e) {
                // falls back below
            }
            // This is reached both on a read error and when no line matches.
            return Build.HARDWARE;
        }
    }

    public static class ClockFrequency extends ResourcedItem {
        public ClockFrequency(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            return get();
        }

        /**
         * The highest clock of the first CPU in MHz; null where the kernel does not tell.
         */
        public static String get() {
            try {
                final String khz = FileUtils.readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", 64);
                // The file holds kHz. "1512000" gives "1512MHz", and any remainder is dropped.
                return (Long.parseLong(khz.trim()) / 1000) + "MHz";
            } catch (final IOException e) {
                return null;
            } catch (final NumberFormatException e) {
                return null;
            }
        }
    }
}
