/*
 * Marker subtype of WebViewControl that declares no methods of its own.
 */
package app.web;

public interface FullWebViewControl extends WebViewControl {
}
