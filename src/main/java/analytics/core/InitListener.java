/*
 * Empty marker type handed from DeviceInfo.init through to Clock.init.
 */
package analytics.core;

public interface InitListener {
}
