package party.analytics.android.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Auto-tracking options of a fragment class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoTrackFragment {
    /** No page-view event is sent for the fragment. */
    boolean ignoreView() default false;

    /** No page-leave event is sent for the fragment. */
    boolean ignoreLeave() default false;
}
