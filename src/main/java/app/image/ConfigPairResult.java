package app.image;

/**
 * The loaded front and after compositions of a {@link ConfigPair}; either side is null when it
 * could not be loaded.
 */
public class ConfigPairResult {
    /**
     * Final, set once in the constructor; either may be null.
     */
    public final AnimationComposition front;
    public final AnimationComposition after;

    public ConfigPairResult(AnimationComposition front, AnimationComposition after) {
        this.front = front;
        this.after = after;
    }

    public AnimationComposition getFront() {
        return front;
    }

    public AnimationComposition getAfter() {
        return after;
    }

    /** True when at least one side loaded. */
    public boolean isValid() {
        // Valid with only one side, so callers still null-check each side.
        return front != null || after != null;
    }
}
