package network;

/**
 * How a request shows its progress: no dialog, the default loading dialog, or the player's own
 * indicator (the HTTP task itself shows a dialog only for HTTP_LOADING_DEFAULT).
 */
public enum LoadingMode {
    HTTP_LOADING_NONE,
    /**
     * Only this mode makes the HTTP task show a dialog.
     */
    HTTP_LOADING_DEFAULT,
    HTTP_LOADING_PLAY
}
