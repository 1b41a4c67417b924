package app.tracking.element;

/**
 * What a click event says about the view clicked: its type, its text, its path from the page's
 * root and a selector that also names each level's position.
 */
public final class ElementInfo {
    private final String type;
    private final String content;
    /**
     * Example: path "FrameLayout/Button", selector "FrameLayout[0]/Button[2]". All four fields are
     * null when the view was null.
     */
    private final String path;
    private final String selector;

    public ElementInfo(String type, String content, String path, String selector) {
        this.type = type;
        this.content = content;
        this.path = path;
        this.selector = selector;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getPath() {
        return path;
    }

    public String getSelector() {
        return selector;
    }
}
