/*
 * Lazily created process-wide wrapper around the OpenCC converter for switching Chinese text
 * between scripts. The constructor records whether preparing the converter with the application
 * context succeeded, and both conversion methods return the text unchanged when it did not, when
 * no context exists, or when the text is empty. One static lock guards both creation and every
 * conversion, so conversions run one at a time across threads.
 */
package app.language;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.audiobook.app.base.BaseApplication;
import com.opencc.android.ChineseConverter;

import java.util.concurrent.locks.ReentrantLock;

import app.convert.ConverterType;

public class TextConverter {

    public static final ReentrantLock converterLock = new ReentrantLock();
    public static volatile TextConverter instance;
    /**
     * False when construction had no context or the converter call threw.
     */
    public final boolean available;

    public TextConverter(final Context context) {
        boolean success = false;
        if (context != null) {
            try {
                ChineseConverter.d(context);
                success = true;
            } catch (Exception e) {
                success = false;
            }
        }
        available = success;
    }

    /**
     * Double-checked creation under converterLock; instance is volatile so other threads see the
     * finished object.
     */
    public static TextConverter getInstance() {
        if (instance == null) {
            converterLock.lock();
            try {
                if (instance == null) {
                    Context context = BaseApplication.getAppContext();
                    instance = new TextConverter(context);
                }
            } finally {
                converterLock.unlock();
            }
        }
        return instance;
    }

    public String toTraditional(final String text, Language language) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        String result = text;
        Context context = BaseApplication.getAppContext();
        if (context != null && available) {
            converterLock.lock();
            try {
                // S2TWP only when the language passed is CHINESE_TRADITIONAL, S2T for any other.
                if (language == Language.CHINESE_TRADITIONAL) {
                    result = ChineseConverter.a(result, ConverterType.S2TWP, context);
                } else {
                    result = ChineseConverter.a(result, ConverterType.S2T, context);
                }
            } finally {
                converterLock.unlock();
            }
        }
        return result;
    }

    public String toSimplified(final String text, Language language) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        String result = text;
        Context context = BaseApplication.getAppContext();
        if (context != null && available) {
            converterLock.lock();
            try {
                // TW2SP only for CHINESE_SIMPLIFIED; every other language, such as EN when called
                // from localizeText, uses T2S.
                if (language == Language.CHINESE_SIMPLIFIED) {
                    result = ChineseConverter.a(result, ConverterType.TW2SP, context);
                } else {
                    result = ChineseConverter.a(result, ConverterType.T2S, context);
                }
            } finally {
                converterLock.unlock();
            }
        }
        return result;
    }
}
