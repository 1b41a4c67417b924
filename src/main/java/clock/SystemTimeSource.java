/*
 * Provides a TimeSource backed by the system clock. One shared instance is created on the first
 * getInstance call and reused after that.
 */
package clock;

public class SystemTimeSource implements TimeSource {
    public static SystemTimeSource instance;
    public static SystemTimeSource getInstance() {
        if (instance == null) {
            instance = new SystemTimeSource();
        }
        return instance;
    }
    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
