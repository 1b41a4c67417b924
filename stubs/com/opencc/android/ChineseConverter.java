package com.opencc.android;

import android.content.Context;

import app.convert.ConverterType;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.github.houbb.opencc4j.util.ZhTwConverterUtil;

/**
 * Stand-in for the Android OpenCC converter, whose library no registry serves: the same two calls,
 * handing the conversion on to opencc4j's dictionaries (plain and Taiwan variants).
 */
public final class ChineseConverter {
    private ChineseConverter() {
    }

    /** Loads the dictionaries; throws when they cannot be read. */
    public static void d(Context context) {
        ZhConverterUtil.toSimple("");
        ZhTwConverterUtil.toSimple("");
    }

    /** Converts text in the direction type names. */
    public static String a(String text, ConverterType type, Context context) {
        switch (type) {
            case S2T:
                return ZhConverterUtil.toTraditional(text);
            case T2S:
                return ZhConverterUtil.toSimple(text);
            case S2TWP:
                return ZhTwConverterUtil.toTraditional(text);
            case TW2SP:
                return ZhTwConverterUtil.toSimple(text);
            default:
                throw new IllegalArgumentException("Unknown conversion " + type);
        }
    }
}
