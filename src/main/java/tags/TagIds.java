package tags;

import com.mayday.readit.R;

/**
 * Keys under which views carry the analytics tags: a view's index among its siblings, and the
 * time of its last tracked click.
 */
public final class TagIds {
    /**
     * Resource ids are used as tag keys because View.setTag(int, Object) needs unique,
     * application-defined keys.
     */
    public static final int childIndex = R.id.tag_child_index;
    public static final int clickTag = R.id.tag_click;

    private TagIds() {
    }
}
