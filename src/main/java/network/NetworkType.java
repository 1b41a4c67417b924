package network;

/**
 * The kind of network a request may go out on.
 */
public enum NetworkType {
    /**
     * The only kind: a request may go out on any network.
     */
    Any
}
