package listener;

/**
 * The click listener of views named as these callers name it: the app's ClickListener, with its
 * double-tap guard and the onViewClick hook.
 */
public abstract class ViewClickListener extends ClickListener {
}
