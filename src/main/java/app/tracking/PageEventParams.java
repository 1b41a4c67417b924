/*
 * Adds nothing to EventBuilder; PageViewTracker instantiates it to build page-leave events.
 */
package app.tracking;

public final class PageEventParams extends EventBuilder {

}
