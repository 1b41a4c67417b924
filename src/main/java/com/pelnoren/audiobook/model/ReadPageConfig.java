/*
 * Holds the reader's page size, spacing, colour, font, page mode and theme settings and carries
 * them between components as a Parcel. The theme is split in two: theme keeps the base theme and
 * darkMode overlays it. getTheme therefore reports DARK_THEME while dark mode is on, and
 * getBaseTheme still returns the base. writeToParcel and the Parcel constructor share one field
 * order.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.theme.ReadTheme;

/**
 * Reader page settings. The theme is parcelled by ordinal, so reordering the constants of
 * ReadTheme changes what stored parcels decode to.
 */
public class ReadPageConfig implements Parcelable {

    public int pageWidth, pageHeight;

    public int paragraphSpacing;

    public int colorIndex;

    public float fontSize;
    public int pageMode;

    public ReadTheme theme;

    public boolean darkMode;

    public boolean keepScreenOn;

    public boolean isDarkMode() {
        return darkMode;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    /** The line spacing multiplier; the paginator keeps it in fontSize. */
    public void setLineSpacing(float lineSpacing) {
        this.fontSize = lineSpacing;
    }

    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }

    public int getPageMode() {
        return pageMode;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public int getParagraphSpacing() {
        return paragraphSpacing;
    }

    public void setParagraphSpacing(int paragraphSpacing) {
        this.paragraphSpacing = paragraphSpacing;
    }

    // the dark theme only switches dark mode on and keeps the base theme
    public void setTheme(ReadTheme theme) {
        // Example: with base theme T, setTheme(DARK_THEME) sets darkMode and keeps T, so getTheme
        // gives DARK_THEME and getBaseTheme gives T. A later setTheme(T2) clears darkMode and
        // stores T2.
        if (theme == ReadTheme.DARK_THEME) {
            setDarkMode(true);
        } else {
            // Any other theme, including null, clears dark mode and replaces the base.
            setDarkMode(false);
            this.theme = theme;
        }
    }

    public ReadTheme getBaseTheme() {
        return theme;
    }

    public ReadTheme getTheme() {
        // Dark mode takes precedence over the stored base theme. With dark mode off and no theme
        // ever set, this returns null.
        if (isDarkMode()) {
            return ReadTheme.DARK_THEME;
        }
        return theme;
    }

    public ReadPageConfig() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pageWidth);
        dest.writeInt(this.pageHeight);
        dest.writeInt(this.paragraphSpacing);
        dest.writeInt(this.colorIndex);
        dest.writeFloat(this.fontSize);
        dest.writeInt(this.pageMode);
        // A null theme is written as -1 so the reader can tell it apart from ordinal 0.
        dest.writeInt(this.theme != null ? this.theme.ordinal() : -1);
        dest.writeByte(this.darkMode ? (byte) 1 : (byte) 0);
        dest.writeByte(this.keepScreenOn ? (byte) 1 : (byte) 0);
    }

    public ReadPageConfig(Parcel in) {
        this.pageWidth = in.readInt();
        this.pageHeight = in.readInt();
        this.paragraphSpacing = in.readInt();
        this.colorIndex = in.readInt();
        this.fontSize = in.readFloat();
        this.pageMode = in.readInt();
        int tmpTheme = in.readInt();
        // Any value other than -1 indexes values() directly, so an ordinal outside the current
        // constants throws ArrayIndexOutOfBoundsException.
        this.theme = tmpTheme == -1 ? null : ReadTheme.values()[tmpTheme];
        this.darkMode = in.readByte() != 0;
        this.keepScreenOn = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ReadPageConfig> CREATOR = new Parcelable.Creator<ReadPageConfig>() {
        @Override
        public ReadPageConfig createFromParcel(Parcel source) {
            return new ReadPageConfig(source);
        }

        @Override
        public ReadPageConfig[] newArray(int size) {
            return new ReadPageConfig[size];
        }
    };
}
