/*
 * Abstract holder whose subclasses supply a title, description and icon URL.
 */
package app.billing;

public abstract class ShareContent {

    public abstract String getDescription();

    public abstract String getIconUrl();

    public abstract String getTitle();

}
