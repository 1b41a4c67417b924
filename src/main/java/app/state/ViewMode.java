/*
 * Five fixed modes, each with an id and enabled and hidden flags. Only MODE_2 is disabled, and
 * only MODE_1 is hidden.
 */
package app.state;

public class ViewMode {

    public static final ViewMode MODE_0 = new ViewMode(0, true, false);
    public static final ViewMode MODE_1 = new ViewMode(1, true, true);
    public static final ViewMode MODE_2 = new ViewMode(2, false, false);
    public static final ViewMode MODE_3 = new ViewMode(3, true, false);
    public static final ViewMode MODE_4 = new ViewMode(4, true, false);
    /**
     * Each mode sits at the index equal to its id.
     */
    public static final ViewMode[] MODES = new ViewMode[]{
            MODE_0,
            MODE_1,
            MODE_2,
            MODE_3,
            MODE_4,
    };

    public final int id;
    public final boolean enabled;
    public final boolean hidden;

    public ViewMode(int id, boolean enabled, boolean hidden) {
        this.id = id;
        this.enabled = enabled;
        this.hidden = hidden;
    }
}
