/*
 * Holds the process-wide AppEvents; it starts as DEFAULT_ENGINE, and the volatile field makes
 * replacements visible across threads.
 */
package resource;

public abstract class EngineHolder {

    public static final AppEvents DEFAULT_ENGINE = new DefaultEngine(null);
    public static volatile AppEvents instance = DEFAULT_ENGINE;

    public static AppEvents getInstance() {
        return instance;
    }
}
