package com.pelnoren.audiobook.app.area;

/**
 * One row of the calling-code table: the country code, its calling code written with a leading
 * "00", and the string resources of the country's name and currency symbol.
 */
public class CountryCallingCodesEntity {
    public String countryCode;
    /**
     * Written with a leading "00" in place of "+".
     */
    public String callingCode;
    /**
     * These are string resource ids, resolved against the current locale when shown.
     */
    public int nameResId;
    public int currencySymbolResId;

    public CountryCallingCodesEntity(String countryCode, String callingCode, int nameResId, int currencySymbolResId) {
        this.countryCode = countryCode;
        this.callingCode = callingCode;
        this.nameResId = nameResId;
        this.currencySymbolResId = currencySymbolResId;
    }
}
