package resource;

/** Told of a resource's life; NoopCloseable.create ignores it. */
public interface ResourceListener {
}
