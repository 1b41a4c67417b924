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
}
