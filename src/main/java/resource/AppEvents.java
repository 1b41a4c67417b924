package resource;

/** The engine that EngineHolder hands out; DefaultEngine is the one in use. */
public interface AppEvents {
}
