/*
 * Formats numbers for display: large counts are abbreviated with locale-specific units, cent
 * amounts become decimal strings, and numeric strings are multiplied exactly with BigDecimal.
 * formatCount picks the Chinese, Vietnamese or default English style from LanguageHelper, and the
 * Vietnamese style is the English output with every dot replaced by a comma. All count
 * abbreviations round toward zero, so a shown value never exceeds the real one.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.audiobook.app.base.BaseApplication;
import app.language.LanguageHelper;
import com.mayday.readit.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public abstract class CountFormatter {
    public CountFormatter() {
    }
    public static String multiplyStrings(String value, String times) {

        // An empty or "0" multiplier is treated as 1, so the value passes through unchanged;
        // non-numeric text in either argument makes the BigDecimal constructor throw
        // NumberFormatException.
        if (TextUtils.isEmpty(times) || "0".equals(times)) {
            times = "1";
        }
        BigDecimal one = new BigDecimal(value);
        BigDecimal two = new BigDecimal(times);
        // Scale 0 with ROUND_DOWN truncates the fraction: "2.5" times "3" is 7.5, returned as "7".
        BigDecimal result = one.multiply(two).setScale(0, BigDecimal.ROUND_DOWN);
        return result.toString();
    }

    public static String formatCount(float count) {
        return LanguageHelper.getInstance().isChinese()
                ? formatChineseCount(BaseApplication.getAppContext(), count)
                : (LanguageHelper.getInstance().isVietnamese()
                ? formatEnglishCount(count).replaceAll("\\.", ",")
                : formatEnglishCount(count));
    }

    public static String formatChineseCount(Context context, float count) {
        // Below 10000 the raw value is shown with at most two decimals, truncated.
        if (count < 10000) {
            DecimalFormat format = new DecimalFormat("#.##");
            format.setRoundingMode(RoundingMode.DOWN);
            return format.format(count);
        } else {
            String pattern = "";
            String formattedCount = "";
            if (count >= 10000) {
                if (count < 100000000) {
                    // Counts from 10000 up to 10^8 are shown in units of 10000, with a separate
                    // pattern resource for below 100000, below 1000000 and the rest.
                    if (count < 100000) {
                        pattern = context.getString(R.string.format_cn_wan_2);
                    } else if (count < 1000000) {
                        pattern = context.getString(R.string.format_cn_wan_1);
                    } else {
                        pattern = context.getString(R.string.format_cn_wan_0);
                    }

                    DecimalFormat format = new DecimalFormat(pattern);
                    format.setRoundingMode(RoundingMode.DOWN);
                    // Dividing by a power of ten always terminates, so divide without a scale
                    // cannot throw; 12345 / 10000 gives 1.2345 before the pattern truncates it.
                    formattedCount = format.format(new BigDecimal(count).divide(new BigDecimal(10000)));
                    return formattedCount;
                }
            }
            // Counts of 10^8 and above are shown in units of 100000000, with the pattern chosen
            // for below 10^9, below 10^10 and beyond.
            if (count < 1000000000) {
                pattern = context.getString(R.string.format_cn_billion_2);
            } else if (count < 10000000000d) {
                pattern = context.getString(R.string.format_cn_billion_1);
            } else {
                pattern = context.getString(R.string.format_cn_billion_0);
            }
            DecimalFormat format = new DecimalFormat(pattern);
            format.setRoundingMode(RoundingMode.DOWN);
            formattedCount = format.format(new BigDecimal(count).divide(new BigDecimal(100000000)));
            return formattedCount;
        }
    }

    public static String formatEnglishCount(float count) {
        if (count < 10000) {
            DecimalFormat format = new DecimalFormat("#.##");
            format.setRoundingMode(RoundingMode.DOWN);
            return format.format(count);
        } else if (count >= 10000 && count < 1000000) {
            // Example: 123456 / 1000 is 123.456, which #.#K truncates to 123.4K; values from 1000
            // to 9999 still take the plain branch above.
            DecimalFormat format = new DecimalFormat("#.#K");
            format.setRoundingMode(RoundingMode.DOWN);
            return format.format(new BigDecimal(count).divide(new BigDecimal(1000)));
        } else if (count >= 1000000 && count < 1000000000) {
            DecimalFormat format = new DecimalFormat("#.#M");
            format.setRoundingMode(RoundingMode.DOWN);
            return format.format(new BigDecimal(count).divide(new BigDecimal(1000000)));
        } else {
            DecimalFormat format = new DecimalFormat("#.#B");
            format.setRoundingMode(RoundingMode.DOWN);
            return format.format(new BigDecimal(count).divide(new BigDecimal(1000000000)));
        }
    }

    /*
    @param amount 分为单位
     */
    public static String formatCents(long amount)
    {
        // amount is in cents and is divided as a float; 12345 gives 123.45 and 100 gives 1, with
        // the default locale's decimal separator and no grouping.
        NumberFormat format = NumberFormat.getInstance();
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setMaximumFractionDigits(2);
        format.setGroupingUsed(false);
        return format.format(amount / 100f);
    }

    public static String formatOneDecimal(double value) {
        // Rounds half up to one decimal and keeps default-locale grouping, so 1234.56 becomes
        // 1,234.6 in an English locale.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        numberFormat.setMaximumFractionDigits(1);
        return numberFormat.format(value);
    }

}
