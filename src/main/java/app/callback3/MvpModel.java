package app.callback3;

/**
 * The model side of a screen's presenter: the presenter is attached to one together with its view
 * and reaches its data through it. Each screen's model contract extends this type.
 */
public interface MvpModel {
}
