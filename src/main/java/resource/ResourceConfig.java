package resource;

/** Settings a resource may be made with; NoopCloseable takes none. */
public interface ResourceConfig {
}
