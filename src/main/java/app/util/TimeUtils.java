/*
 * Turns timestamps and durations into display strings. Several methods take seconds and multiply
 * by 1000, while the string-based formatter decides between seconds and milliseconds from the
 * digit count: 10 means seconds and 13 means milliseconds. The localized formatters ask
 * `LanguageHelper` for the current language and choose a pattern. Chinese is checked first, then
 * Korean and Vietnamese, with an English-style pattern as the fallback, and formatting uses the
 * helper's base locale. Relative and countdown outputs are measured against the server clock held
 * by `AppConfig` rather than the device clock.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.config.AppConfig;
import app.language.Language;
import app.language.LanguageHelper;

import com.mayday.readit.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class TimeUtils {

    /**
     * 秒转 00:00格式
     *
     * @param time 秒
     */
    public static String formatMinutesSeconds(int time) {
        // Minutes are not wrapped at 60: 125 gives "02:05" and 3700 gives "61:40".
        int min = time / 60;
        int sec = time % 60;
        return String.format(Locale.ENGLISH, "%1$02d:%2$02d", min, sec);
    }

    /**
     * 2018-04-30 13:47
     * @param millis 秒
     */
    public static String formatDateTimeDefault(long millis) {
        // The argument is treated as seconds, and formatting uses the device's default locale and
        // time zone.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return f.format(new Date(millis * 1000));
    }


    public static String formatDateTimeLocalized(long millis) {
        Language language = LanguageHelper.getInstance().getCurrentLanguage();
        String pattern;
        // `isChinese` is tested before the language comparisons, so any Chinese variant gets the
        // numeric ISO-style pattern.
        if (LanguageHelper.getInstance().isChinese()) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (language == Language.KO) {
            pattern = "MM월dd,yyyy HH:mm";
        } else if (language == Language.VI) {
            pattern = "dd/MM/yyyy HH:mm";
        }else{
            // The fallback uses a 12-hour clock with an AM/PM marker; month abbreviation and
            // marker text come from the base locale.
            pattern = "MMM dd, yyyy h:mm a";
        }
        SimpleDateFormat f = new SimpleDateFormat(pattern, LanguageHelper.getInstance().getBasicLocale());
        return f.format(millis * 1000);
    }


    public static String formatDateLocalized(long millis) {
        Language language = LanguageHelper.getInstance().getCurrentLanguage();
        String pattern;
        if (LanguageHelper.getInstance().isChinese()) {
            pattern = "yyyy-MM-dd";
        } else if (language == Language.KO) {
            pattern = "MM월dd,yyyy";
        } else if (language == Language.VI) {
            pattern = "dd/MM/yyyy";
        }else{
            pattern = "MMM dd, yyyy";
        }

        // Same pattern choice as the date-time variant, minus the time part; the argument is in
        // seconds.
        SimpleDateFormat f = new SimpleDateFormat(pattern, LanguageHelper.getInstance().getBasicLocale());
        return f.format(millis * 1000);
    }

    public static String formatTimeAgo(Context context, long timeStamp) {
        String result = "";
        //判断时间戳发过来的是秒还是毫秒,长度为10是秒
        if (String.valueOf(timeStamp).length() == 10) {
            timeStamp *= 1000;
        }
        //服务器时间
        long now = TimeUtils.getServerTimeMillis();
        //判断时间戳发过来的是秒还是毫秒,长度为10是秒
        if (String.valueOf(now).length() == 10) {
            now *= 1000;
        }
        // Zero, negative or future timestamps give an empty string rather than a negative elapsed
        // time.
        if (timeStamp <= 0 || timeStamp > now) {
            return "";
        }
        long elapsed = now - timeStamp;
        // Each unit is floored from the same elapsed value. For 90,000,000 ms, eDay is 1 and the
        // day string wins. For 7,200,000 ms, eDay is 0 and eHour is 2. Anything under an hour
        // falls to the "just now" string.
        int eDay = (int) (elapsed / (1000 * 60 * 60 * 24));
        int eHour = (int) (elapsed / (1000 * 60 * 60));
        int eMinute = (int) (elapsed / (1000 * 60));
        if (1 <= eDay) {
            result = context.getString(R.string.time_format_elapsed_day, eDay);
            return result;
        }
        if (1 <= eHour && eHour < 24) {
            result = context.getString(R.string.time_format_elapsed_hour, eHour);
            return result;
        }
        if (eMinute < 60) {
            result = context.getString(R.string.time_format_elapsed_just);
            return result;
        }
        return result;
    }

    /**
     * 现在时间
     */
    public static String formatNowWithPattern(String dateFormat) {
        // Current millisecond clock values have 13 digits, so they pass the length check and are
        // used as milliseconds.
        return formatTimestampWithPattern(System.currentTimeMillis(), dateFormat);
    }

    /**
     * 获取服务器时间
     */
    public static long getServerTimeSeconds() {
        return AppConfig.getInstance().getServerTimeSeconds();
    }

    /**
     * APP获取服务器时间
     */
    public static long getServerTimeMillis() {
        return AppConfig.getInstance().getServerTimeMillis();
    }

    /**
     * @param timestamp  秒 毫秒
     */
    public static String formatTimestampWithPattern(long timestamp, String dateFormat) {
        return formatTimestampString(String.valueOf(timestamp), dateFormat);
    }

    /**
     * @param timestamp  秒 毫秒
     */
    public static String formatTimestampString(String timestamp, String dateFormat) {
        String result = "";
        if (TextUtils.isEmpty(timestamp)) {
            return result;
        }
        // Only 10-digit (seconds) or 13-digit (milliseconds) strings are accepted; any other
        // length yields "".
        if (timestamp.length() != 10 && timestamp.length() != 13) {
            return result;
        }
        try {
            boolean is10Time = timestamp.length() == 10;
            long time = 0;
            try {
                // An unparsable string leaves `time` at 0, which the following check turns into
                // "".
                time = Long.parseLong(timestamp);
            } catch (NumberFormatException e) {
            }
            if (time <= 0) {
                return result;
            }
            Date date = new Date(is10Time ? time * 1000 : time);
            // Formatting is in English regardless of app language. An invalid pattern throws and
            // is caught below, giving "".
            result = new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(date);
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    public static String formatDateOnly(long timeStamp) {
        // Input is seconds. The pattern selection mirrors `formatDateLocalized`, so both produce
        // the same text for the same value.
        long millis = timeStamp * 1000;
        Language language = LanguageHelper.getInstance().getCurrentLanguage();
        String pattern;
        if (LanguageHelper.getInstance().isChinese()) {
            pattern = "yyyy-MM-dd";
        } else if (language == Language.KO) {
            pattern = "MM월dd,yyyy";
        } else if (language == Language.VI) {
            pattern = "dd/MM/yyyy";
        }else{
            pattern = "MMM dd, yyyy";
        }

        SimpleDateFormat f = new SimpleDateFormat(pattern, LanguageHelper.getInstance().getBasicLocale());
        return f.format(millis);
    }

    public static String formatCountdown(long millis) {
        // The target is compared with the server clock in seconds, so the argument is effectively
        // in seconds. A distance of 3725 gives "01:02:05", and hours are not wrapped at 24.
        long distance = millis - getServerTimeSeconds();
        long ss, mm, hh;
        ss = distance % 60;
        String ssStr;
        if (ss <= 9) {
            ssStr = "0" + ss;
        } else {
            ssStr = "" + ss;
        }
        mm = distance / 60 % 60;
        String mmStr;
        if (mm <= 9) {
            mmStr = "0" + mm;
        } else {
            mmStr = "" + mm;
        }
        hh = distance / 3600;
        String hhStr;
        if (hh <= 9) {
            hhStr = "0" + hh;
        } else {
            hhStr = "" + hh;
        }
        return hhStr + ":" + mmStr + ":" + ssStr;
    }


}
