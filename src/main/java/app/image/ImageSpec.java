package app.image;

/**
 * One image an animation draws: its file name, the id the animation names it by, and the size it
 * is drawn at (the size its bitmap is decoded to).
 */
public class ImageSpec {
    /**
     * Immutable; the public fields and the getters give the same values.
     */
    public final String fileName;
    public final String id;
    public final int width;
    public final int height;

    public ImageSpec(String fileName, String id, int width, int height) {
        this.fileName = fileName;
        this.id = id;
        this.width = width;
        this.height = height;
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }
}
