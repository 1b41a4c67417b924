package app.timing;

import android.content.Context;
import android.net.TrafficStats;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Bytes the app has received (trb) and sent (tsb) over the network since boot, as the app end
 * event reports them. -1 means unknown: the platform count first, then the kernel's per-uid file
 * as the fallback.
 */
public final class TimingTracker {
    private static final TimingTracker instance = new TimingTracker();
    /**
     * -1 until init. It is volatile, so a uid set on one thread is seen by readers on any other.
     */
    private volatile int uid = -1;

    private TimingTracker() {
    }

    public static void init(Context context) {
        instance.uid = context.getApplicationInfo().uid;
    }

    public static TimingTracker getInstance() {
        return instance;
    }

    /** Received bytes; -1 before init or where the platform does not count them. */
    public long getTrb() {
        return uid < 0 ? -1 : TrafficStats.getUidRxBytes(uid);
    }

    /**
     * Read from the kernel's per-uid file. It gives -1 before init, or when the file is missing,
     * empty or not a number.
     */
    public long getTrbFallback() {
        return readUidStat("tcp_rcv");
    }

    /** Sent bytes; -1 before init or where the platform does not count them. */
    public long getTsb() {
        return uid < 0 ? -1 : TrafficStats.getUidTxBytes(uid);
    }

    public long getTsbFallback() {
        return readUidStat("tcp_snd");
    }

    private long readUidStat(String name) {
        if (uid < 0) {
            return -1;
        }
        // The file holds a single number, so only its first line is read.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/uid_stat/" + uid + "/" + name))) {
            String line = reader.readLine();
            return line == null ? -1 : Long.parseLong(line.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
