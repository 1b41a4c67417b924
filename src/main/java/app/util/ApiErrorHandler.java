/*
 * Static helpers for colour alpha, version comparison, clipboard, HTML, store links, list padding,
 * error toasts and build flags, plus a small reflection helper class. The build flags come from
 * isNotReelnow and isReaditBuild, which cache into volatile Boolean fields on their first call.
 * getMode, isDomesticBuild, isGoogleFlavor, isBookEnabled and isBookFirst are built on those two
 * flags. API error text goes through handleError to showErrorToast, and openMarketForRating checks
 * isPlayStoreEnabled before it launches anything.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.DeadSystemException;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.core.RangeChecks;
import task.DelayedTask;
import task.TaskCallback;

import com.mayday.readit.R;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * 与API接口有关的错误处理辅助类
 */
public abstract class ApiErrorHandler {

    /**
     * Accepts exactly eleven ASCII digits starting with 1. For example, "12345678901" matches,
     * while a ten-digit string or one with a leading "+" does not.
     */
    public static final Pattern phonePattern = Pattern.compile("^[1][0-9]{10}$");//这里匹配的是以1开头+后面是0~9，且总共是11位数的数字

    /**
     * Scales the colour's own alpha by the factor instead of replacing it, and keeps red, green
     * and blue. Opaque alpha 255 with 0.5 gives (int) 127.5 = 127, and alpha 128 with 0.5 gives
     * 64.
     */
    public static int withAlpha(int color, float alpha) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);
        return Color.argb((int) (a * alpha), r, g, b);
    }

    /**
     * 比较两个版本号的大小
     * 前者大则返回一个正数，后者大返回一个负数，相等则返回0
     */
    public static int compareVersions(String version1, String version2) {
        // Only identical strings return here. "1.0" against "1" is not equal, so it goes on to the
        // trailing-part checks below and still ends at 0.
        if (version1.equals(version2)) {
            return 0;
        }

        // Parts are compared as integers, so "1.10" beats "1.9" (10 - 9 = 1). A part that is not a
        // plain integer, such as "2a", makes Integer.parseInt throw NumberFormatException out of
        // this method.
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        int idx = 0;
        int minLength = Math.min(versionArr1.length, versionArr2.length);
        int diff = 0;
        // Walks the shared prefix while the parts are equal. The assignment inside the condition
        // leaves diff holding the first non-zero difference, and idx stops there or at the shorter
        // length.
        while (idx < minLength
                && (diff = Integer.parseInt(versionArr1[idx]) - Integer.parseInt(versionArr2[idx])) == 0) {
            ++idx;
        }
        //如果已经分出大小
        if (diff != 0) {
            return diff > 0 ? 1 : -1;
        }

        //前者多出的位中有非零值，则前者更大
        for (int i = idx; i < versionArr1.length; i++) {
            if (Integer.parseInt(versionArr1[i]) > 0) {
                return 1;
            }
        }

        //后者多出的位中有非零值，则后者更大
        for (int i = idx; i < versionArr2.length; i++) {
            if (Integer.parseInt(versionArr2[i]) > 0) {
                return -1;
            }
        }
        return 0;

    }

    /**
     * Copies plain text with no intent and follows the same return rule as
     * copyToClipboardWithIntent.
     */
    public static boolean copyToClipboard(Context context, CharSequence text) {
        return copyToClipboardWithIntent(context, text, null);
    }

    /**
     * Puts one clip item with the text and/or intent on the clipboard, with a null label and the
     * text/plain type. Returns true only when setPrimaryClip completes. Returns false when the
     * service is not a ClipboardManager, when text and intent are both null, or when
     * setPrimaryClip throws.
     */
    public static boolean copyToClipboardWithIntent(Context context, CharSequence text, Intent intent) {
        Object clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE);
        boolean result = false;
        if (clipboard instanceof ClipboardManager) {
            ClipboardManager manage = (ClipboardManager) clipboard;
            if (text != null || intent != null) {
                ClipData.Item clipItem = new ClipData.Item(text, intent, null);
                ClipData clipData = new ClipData(null, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, clipItem);
                try {
                    manage.setPrimaryClip(clipData);
                    result = true;
                } catch (Exception ignore) {
                }
            }
        }
        return result;
    }

    /**
     * html to spanned
     *
     * @param source html string
     * @return android.text.Spanned application specific {@link android.text.Spanned}
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source) {
        // FROM_HTML_MODE_LEGACY on API 24 and later matches the behaviour of the single-argument
        // call used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    /**
     * True only when the library reports result code 0 (success) for the application context, and
     * a null context gives false. IllegalStateException is swallowed as false. On API 24 and
     * later, DeadSystemException is swallowed and any other exception is rethrown; below API 24,
     * every exception is swallowed.
     */
    public static boolean isGooglePlayServicesAvailable(final Context context) {
        boolean result = false;
        if (context != null) {
            final Context ctx = context.getApplicationContext();
            try {
                result = com.google.android.gms.common.GoogleApiAvailability.getInstance().
                        isGooglePlayServicesAvailable(ctx) == 0;
            } catch (IllegalStateException igs) {
                // 走到此分支说明已经发现异常，隐式返回 false
            } catch (Exception ignored) {
                // 除 DeadSystemException 外的异常继续抛出
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        && !(ignored instanceof DeadSystemException)) {
                    throw ignored;
                }
            }
        }
        return result;
    }

    public static boolean isWeChatInstalled(Context context) {
        if (context == null) {
            return false;
        }
        // Treats the app as installed when NotificationPermissionUtils finds a version name for
        // the package named here.
        return NotificationPermissionUtils.getAppVersionName(context, "com.tencent.mm") != null;
    }

    public static int getMode() {
        // Mode 2 needs all three conditions: not the readit build, not the reelnow build, and a
        // domestic build. Anything else gives 1. Since the literals in isReaditBuild compare
        // equal, the first condition fails and this returns 1.
        return !isReaditBuild() && isNotReelnow() && isDomesticBuild() ? 2 : 1;
    }

    /**
     * Form-encodes the text as UTF-8, so "a b&c" becomes "a+b%26c", and text needing no change
     * comes back as the same instance. Null or empty input, or an encoding failure that leaves
     * encoded null, gives the empty string.
     */
    public static String encodeUrl(String source) {
        if (!TextUtils.isEmpty(source)) {
            String encoded = null;
            try {
                encoded = URLEncoder.encode(source, "UTF-8");
            } catch (Exception ignore) {
            }
            if (TextUtils.equals(source, encoded)) {
                return source;
            } else if (encoded != null) {
                return encoded;
            }
        }
        return "";
    }

    /**
     * 检查当前 Google Flavor
     */
    public static boolean isGoogleFlavor() {
        // True when either flag holds. Both cached flags are computed from fixed literals and come
        // out true, so this is true as well.
        return isNotReelnow() || isReaditBuild();
    }

    /**
     * Cache for isNotReelnow, where null means not yet computed. Because the field is volatile,
     * other threads see the stored value, and concurrent first calls compute the same value.
     */
    public static volatile Boolean notReelnow = null;

    public static boolean isNotReelnow() {
        // The comparison is between two different fixed literals, so the value computed and cached
        // here is true.
        if (null == notReelnow) {
            // 初始化 google play flavor
            notReelnow = new Boolean(!TextUtils.equals("google.reelnow", "google.readit"));
        }
        return notReelnow.booleanValue();
    }

    /**
     * Cache for isReaditBuild, filled the same way as notReelnow.
     */
    public static volatile Boolean readitBuild = null;

    public static boolean isDomesticBuild() {
        // The choices run in order: when isNotReelnow is false the result is true; otherwise the
        // readit build gives false; otherwise the user's domestic-mode setting decides. With both
        // flags computed as true, this returns false without reading the setting.
        return !isNotReelnow() ? true : isReaditBuild() ? false : AppConfig.getUserSettings().isDomesticMode();
    }

    public static boolean isReaditBuild() {
        // Compares a literal with an identical literal, so the value computed and cached here is
        // true.
        if (null == readitBuild) {
            // 初始化 google play flavor
            readitBuild = new Boolean(TextUtils.equals("google.readit", "google.readit"));
        }
        return readitBuild.booleanValue();
    }

    /**
     * Reads the enabled flag of the com.android.vending package. A missing package gives false,
     * and so does an installed but disabled one.
     */
    public static boolean isPlayStoreEnabled(Context context) {
        boolean result = false;
        try {
            result = context.getPackageManager().getPackageInfo("com.android.vending", 0)
                    .applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return result;
    }

    public static void openMarketForRating(Context context, TaskCallback task) {
        boolean hasMarket = ApiErrorHandler.isPlayStoreEnabled(context);
        if (hasMarket) {
            try {
                String packageName = context.getPackageName();
                if (null != packageName) {
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.setPackage("com.android.vending");
                    // 若 context 不是 Activity 则需要设置此 flag，避免
                    // android.util.AndroidRuntimeException: Calling startActivity() from
                    // outside of an Activity context requires the FLAG_ACTIVITY_NEW_TASK flag
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (null != task) {
                        new DelayedTask(153, task).start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without the store, the user only gets a toast and the callback is dropped.
            ToastUtils.showToast(R.string.not_installed_google_play);
        }
    }

    public static void applyLastItemPadding(final RecyclerView.LayoutManager layoutManager,
                                            final View itemView,
                                            final Rect outRect) {
        // Same as the offset variant, with no extra space.
        applyLastItemPaddingWithOffset(layoutManager, itemView, outRect, 0);
    }

    /**
     * Only the view at the adapter's last position gets a bottom inset: the home_tab_height
     * dimension in pixels, truncated to int, plus the offset. A 56.5 px dimension with offset 8
     * gives 56 + 8 = 64. Other items leave outRect untouched, and a null layout manager does
     * nothing.
     */
    public static void applyLastItemPaddingWithOffset(final RecyclerView.LayoutManager layoutManager,
                                                      final View itemView,
                                                      final Rect outRect,
                                                      int offset) {
        if (null != layoutManager) {
            final int bottom = layoutManager.getItemCount() - 1;
            if (bottom == layoutManager.getPosition(itemView)) {
                final Context context = itemView.getContext();
                outRect.bottom = (int) context.getResources().getDimension(R.dimen.home_tab_height) + offset;
            }
        }
    }

    public static void handleError(int code, String error) {
        // Every API error goes straight to showErrorToast.
        showErrorToast(code, error);
    }

    public static void showErrorToast(int code, String error) {
        // Codes that RangeChecks.isValidIndex accepts show the network-timeout text whatever the
        // message says. Otherwise the message is shown, unless it is null, empty or the literal
        // "{}" of an empty JSON object.
        if (RangeChecks.isValidIndex(code)) {
            ToastUtils.showToast(R.string.network_timeout);
        } else if (!TextUtils.isEmpty(error) && !TextUtils.equals(error, "{}")) {
            ToastUtils.showText(error);
        }
    }

    /**
     * The text as it can go into a request header: characters outside printable ASCII are dropped
     * and the ends trimmed; null gives "".
     */
    public static String sanitize(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 0x20 && c < 0x7f) {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }

    /**
     * Whether some installed app opens links of this scheme (e.g. "whatsapp://"); false for an
     * empty scheme or a null context.
     */
    public static boolean canOpen(Context context, String scheme) {
        if (context == null || TextUtils.isEmpty(scheme)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
        // A non-null result means some activity matches a VIEW intent for the parsed URI.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Episodes may be played unless the server has hidden the video part of the app.
     */
    public static boolean isEpisodePlayAllowed() {
        // Any value other than 1, including 0 or an unexpected code, allows playback.
        return AppConfig.getUserConfig().getVideoHomeHidden() != 1;
    }

    /**
     * Books are part of every build except the reels-only one.
     */
    public static boolean isBookEnabled() {
        return isNotReelnow();
    }

    /**
     * Reels are shown unless the server has hidden the video part of the app.
     */
    public static boolean isReelsEnabled() {
        // Tied to isEpisodePlayAllowed, so reels and episode playback switch on and off together.
        return isEpisodePlayAllowed();
    }

    /**
     * The readit build puts its books before its reels.
     */
    public static boolean isBookFirst() {
        return isReaditBuild();
    }

    /**
     * Reflection lookups that report failure as null instead of throwing.
     */
    public static abstract class ReflectUtils {


        @SuppressWarnings("unchecked")
        public static Class loadClass(String clazz) {
            Class clazzz = null;
            if (null != clazz) {
                try {
                    // Class.forName also initializes the class. Only ClassNotFoundException is
                    // caught, so an error thrown by a static initializer still propagates.
                    clazzz = Class.forName(clazz);
                } catch (ClassNotFoundException ignored) {
                }
            }
            return clazzz;
        }

        @SuppressWarnings("unchecked")
        public static Field findField(@Nullable Class clazz,
                                      String fieldName) {
            Field field = null;
            if (null != clazz && null != fieldName && fieldName.length() > 0) {
                try {
                    // getDeclaredField searches this class only, so a field inherited from a
                    // superclass yields null.
                    field = clazz.getDeclaredField(fieldName);
                } catch (NoSuchFieldException | NullPointerException ignored) {
                }
            }
            return field;
        }

        // 传入 Class 时读取静态字段，否则读取该对象的字段
        @SuppressWarnings("unchecked")
        public static Object getFieldValue(@Nullable Object object,
                                           String fieldName) {
            Object fieldValue = null;
            if (null != object) {
                try {
                    // A Class argument means a static field read with a null receiver; any other
                    // object means its own class, with the object as receiver. Reading an instance
                    // field through a Class argument fails inside field.get and, like every other
                    // exception here, gives null.
                    final boolean isAClass = (object instanceof Class);
                    final Class clazz = isAClass ? (Class) object : object.getClass();
                    final Field field = findField(clazz, fieldName);
                    if (null != field) {
                        final Object thiz = isAClass ? null : object;
                        field.setAccessible(true);
                        fieldValue = field.get(thiz);
                    }
                } catch (Exception ignored) {
                }
            }
            return fieldValue;
        }
    }

}
