package resource;

/** Settings an engine may be made with; DefaultEngine takes none. */
public interface EngineConfig {
}
