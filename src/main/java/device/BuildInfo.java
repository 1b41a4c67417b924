package device;

/**
 * The app's build and channel settings under the name these callers use: all of it is
 * app.core.AppConfig.
 */
public abstract class BuildInfo extends app.core.AppConfig {
}
