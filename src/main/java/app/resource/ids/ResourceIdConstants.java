/*
 * Exposes one fixed integer as the static constant value.
 */
package app.resource.ids;

public abstract class ResourceIdConstants {
    public static final int value = 2131887187;
}
