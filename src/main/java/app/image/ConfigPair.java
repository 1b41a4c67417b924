package app.image;

/**
 * The two image configs of one animation read from its folder: the layer drawn in front and the
 * one drawn after (behind); either may be missing.
 */
public class ConfigPair {
    private ImageConfig front;
    private ImageConfig after;

    public ImageConfig getFront() {
        return front;
    }

    public void setFront(ImageConfig front) {
        this.front = front;
    }

    public ImageConfig getAfter() {
        return after;
    }

    public void setAfter(ImageConfig after) {
        this.after = after;
    }

    /** True when at least one side was read and is usable. */
    public boolean isValid() {
        // One usable side is enough; the other may still be null or unusable, so check each side
        // before use.
        return (front != null && front.isValid()) || (after != null && after.isValid());
    }
}
