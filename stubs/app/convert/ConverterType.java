package app.convert;

/**
 * The OpenCC conversions the app asks ChineseConverter for (part of the converter stand-in):
 * simplified to traditional, traditional to simplified, and the Taiwan phrase variants.
 */
public enum ConverterType {
    S2T,
    T2S,
    S2TWP,
    TW2SP
}
