package filter;

/**
 * One choice of a filter list: its id, the string resource of its label and whether it is the
 * chosen one.
 */
public class FilterItem {

    public final int id;
    /**
     * A string resource id, not the label text.
     */
    public final int name;
    /**
     * The only field that can change after construction.
     */
    public boolean selected;

    public FilterItem(int id, int name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    /**
     * The label's string resource.
     */
    public int getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
