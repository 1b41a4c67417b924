package app.user;

/**
 * A range of chapters, from start to end (both counted from 1), shown as one choice in the
 * catalog's range picker.
 */
public class ClassifyItem {

    public final int start;
    /**
     * Inclusive: start 1 and end 50 cover 50 chapters.
     */
    public final int end;

    public ClassifyItem(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
