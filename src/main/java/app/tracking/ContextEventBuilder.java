/*
 * Builder base that also keeps the Android Context it was created with.
 */
package app.tracking;

import android.content.Context;

public abstract class ContextEventBuilder extends EventBuilder {
    public final Context context;

    public ContextEventBuilder(Context context) {
        super();
        this.context = context;
    }
}
