/*
 * AppEvents implementation that keeps no state and does not store its config.
 */
package resource;

public final class DefaultEngine implements AppEvents {

    public DefaultEngine(EngineConfig config) {
    }
}
