package app.language;

/**
 * Called before each setLocales so that hook runs first; it currently does nothing.
 */
public abstract class ConfigCompat {
    // intentionally a no-op
    public static void ensureInitialized() {
    }
}
