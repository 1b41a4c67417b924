/*
 * Maps a finish-status filter to a string resource: -1 is all, 0 unfinished, 1 finished, and any
 * other value, such as 2, gives 0.
 */
package app.core;

import com.mayday.readit.R;

public abstract class ClassifyFilterLabels {

    public static int getFilterLabel(int status) {
        return (status == -1) ? R.string.classify_filter_all : ((status == 0) ?
                R.string.classify_filter_finish_no : (status == 1 ?
                R.string.classify_filter_finish_end : 0));
    }

}
