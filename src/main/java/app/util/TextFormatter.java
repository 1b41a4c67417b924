/*
 * Formats prices stored in cents with the currency in front, and maps the current app language to
 * a numeric index.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

import app.language.Language;
import app.language.LanguageHelper;
import com.mayday.readit.R;

import java.text.DecimalFormat;

public abstract class TextFormatter {
    /**
     * Drops trailing zeros: 1250 cents shows as 12.5 and 1200 as 12.
     */
    public static final DecimalFormat PRICE_FORMAT = new DecimalFormat("#.##");
    public TextFormatter() {
    }

    public static String formatPrice(String currency, long amount) {
        String formattedPrice = "";
        try {
            double price = amount / 100d;
            String value = PRICE_FORMAT.format(price);
            // The currency and value are joined with a single space, e.g. "USD 12.5".
            formattedPrice = currency +" "+ value;
        } catch (Exception e) {

        }
        return formattedPrice;
    }

    public static String formatPricePerMonth(String currency, Context context, long amount, int days) {
        String formattedPrice = null;
        // A null context or non-positive days returns null rather than an empty string.
        if (context != null && days > 0) {
            try {
                // Divides the total by the day count and then by 100: 3000 cents over 30 days
                // gives 1, inserted with the currency into the resource string.
                double price = amount / ((double)days * 1d)  / 100d;
                String value = PRICE_FORMAT.format(price);
                Resources resources = context.getResources();
                formattedPrice = resources.getString(R.string.shop_item_price_per_month, currency, value);
            } catch (Exception e) {

            }

        }

        return formattedPrice;
    }



    public static int getLanguageIndex() {
        Language l = LanguageHelper.getInstance().getCurrentLanguage();
        // Both Chinese variants share index 2, and any language not listed falls back to 3.
        if (l == Language.CHINESE_SIMPLIFIED || l == Language.CHINESE_TRADITIONAL) {
            return 2;
        } else if (l == Language.FIL) {
            return 4;
        } else if (l == Language.KO) {
            return 5;
        } else if (l == Language.VI) {
            return 6;
        } else {
            return 3;
        }
    }

}
