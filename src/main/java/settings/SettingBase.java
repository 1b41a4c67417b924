package settings;

/**
 * A reader setting that the app hands to its parts: the font size, read and written wherever the
 * subclass keeps it.
 */
public abstract class SettingBase implements status.StatusListener {
    /**
     * Units are whatever the subclass stores; nothing here converts them.
     */
    public abstract int getFontSize();

    public abstract void setFontSize(int size);
}
