/*
 * Network reachability states, each carrying the string that getValue returns for it.
 */
package app.jsbridge;

public enum NetworkStatus {
    Unknown("unknown"),
    None("notReach"),
    Mobile("viaWWAN"),
    WiFi("viaWIFI");

    public final String value;

    NetworkStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
