/*
 * Builds toasts from a custom layout, filled from a string resource or from text, and wraps each
 * in a `ToastUtils` instance. A static reference to the last shown instance lets each new `show`
 * cancel the previous toast. The style integer selects the layout and screen position: 1 centres,
 * 2 sits near the top, 3 sits near the bottom on the tip layout, and other values use the default
 * layout at a 100dp bottom offset. The static `showToast`/`showText` helpers use the application
 * instance and display only when `isAppInForeground` returns false. On Android 7.1.1, each toast
 * view gets a substitute context whose window manager swallows failures from `addView`.
 */
package app.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnoren.audiobook.app.analysis.BuglyManager;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.mayday.readit.R;

import java.lang.reflect.Field;

import party.analytics.android.sdk.autotrack.Helper;

public class ToastUtils {

    //底部偏移 100dp
    public static final int bottomOffset = DensityUtils.dpToPx(100);

    public static ToastUtils makeTextResource(Context context, int resId,
                                              int duration, int style) {
        // Throws `NullPointerException` from the constructor when the context is null, because
        // `makeToast` then returns null.
        return new ToastUtils(makeToast(style, context, resId, duration));
    }

    /**
     * Make a {@link Toast} that contains a text view.
     *
     * @param context  The context to use. Usually your {@link android.app.Application} or
     *                 {@link android.app.Activity} object.
     * @param resId    The Resources ID. Integer resource of the text to show.
     * @param duration How long to display the message. Either {@link Toast#LENGTH_SHORT} or
     *                 {@link Toast#LENGTH_LONG}
     */
    public static Toast makeToast(int type, Context context, int resId, int duration) {
        Toast toast = null;
        if (context != null) {
            // A missing resource id is reported to the crash reporter, and the toast still shows
            // this fallback text instead of failing.
            String content = "Error:Info Not Found";
            try {
                content = context.getString(resId);
            } catch (Resources.NotFoundException e) {
                BuglyManager.report(new Exception("Error:Info Not Found" + "resId:" + resId, e));
            }
            toast = createToast(type, context, content, duration);
        }
        return toast;
    }


    public static Toast createToast(int type, Context context, CharSequence content,
                                    int duration) {
        Toast toast = null;
        if (context != null) {
            int layoutRes = R.layout.common_toast_layout;
            // Styles 2 and 3 share the tip layout; the fall-through into `default` only breaks, so
            // every other style keeps the common layout.
            switch (type) {
                case 2:
                case 3:
                    layoutRes = R.layout.player_recommend_tip_toast_layout;
                default:
                    break;
            }
            View view = LayoutInflater.from(context).inflate(layoutRes, null);

            TextView textView = view.findViewById(R.id.tvContent);
            textView.setText(content);
            textView.bringToFront();

            // The toast is built on the application context, while the view is inflated with the
            // caller's context.
            toast = new Toast(context.getApplicationContext());
            switch (type) {
                case 1:
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    break;
                case 2:
                    toast.setGravity(Gravity.TOP, 0, DensityUtils.dpToPx(120));
                    break;
                case 3:
                    toast.setGravity(Gravity.BOTTOM, 0, DensityUtils.dpToPx(152));
                    break;
                default:
                    toast.setGravity(Gravity.BOTTOM, 0, bottomOffset);
                    break;
            }

            toast.setDuration(duration);
            toast.setView(view);


            // Taps on the toast view are reported to the analytics helper and logged.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helper.trackViewOnClick(v);
                    AppLogger.logDebug("log_toast", "fffff");
                }
            });

            // Must run after `setView`, because the fix only acts on a toast that already has a
            // view.
            applyCompatFix(toast, context);
        }
        return toast;
    }

    // Android 7.1.1 上替换 Toast 视图的 Context，吞掉添加窗口时的异常
    public static void applyCompatFix(Toast toast, Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 &&
                toast != null && toast.getView() != null) {
            final Context toastContext = new ToastContextWrapper(context, toast);
            try {
                // Reflectively replaces the view's private `mContext`. If the field is missing or
                // inaccessible, the toast is left unchanged.
                Field f_mContext = View.class.getDeclaredField("mContext");
                f_mContext.setAccessible(true);
                f_mContext.set(toast.getView(), toastContext);
            } catch (Throwable ign) { }
        }
    }
    public static class ToastContextWrapper extends ContextWrapper {
        public ToastContextWrapper(Context context, Toast toast) {
            super(context);
        }

        @Override
        public Context getApplicationContext() {
            // Each call returns a fresh wrapper around the real application context, so lookups of
            // the window service reach `WindowManagerWrapper`.
            return new ApplicationContextWrapper(getBaseContext().getApplicationContext());
        }

        public static final class ApplicationContextWrapper extends ContextWrapper {
            public ApplicationContextWrapper(Context applicationContext) {
                super(applicationContext);
            }

            @Override
            public Object getSystemService(String name) {
                if (Context.WINDOW_SERVICE.equals(name)) {
                    // Only the window service is wrapped; every other service name is delegated
                    // unchanged.
                    return new WindowManagerWrapper(
                            (WindowManager) getBaseContext().getSystemService(name));
                } else {
                    return super.getSystemService(name);
                }
            }
        }
        /**
         * Every member delegates to the real window manager. Only `addView` catches and discards
         * throwables; update and remove calls still propagate errors.
         */
        public static final class WindowManagerWrapper implements WindowManager {
            public final WindowManager windowManager;

            public WindowManagerWrapper(WindowManager windowManager) {
                this.windowManager = windowManager;
            }

            @Override
            public void addView(View view, ViewGroup.LayoutParams layoutParams) {
                try {
                    windowManager.addView(view, layoutParams);
                } catch (Throwable ign) { }
            }

            @Override
            public void updateViewLayout(View view, ViewGroup.LayoutParams layoutParams) {
                windowManager.updateViewLayout(view, layoutParams);
            }

            @Override
            public void removeViewImmediate(View view) {
                windowManager.removeViewImmediate(view);
            }

            @Override
            public void removeView(View view) {
                windowManager.removeView(view);
            }

            @Override
            public Display getDefaultDisplay() {
                return windowManager.getDefaultDisplay();
            }

            @Override
            public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
                windowManager.requestAppKeyboardShortcuts(receiver, deviceId);
            }

            @Override
            public android.graphics.Region getCurrentImeTouchRegion() {
                return windowManager.getCurrentImeTouchRegion();
            }
        }
    }

    //当有新的Boast 显示的时候，抹掉之前的Boast
    public volatile static ToastUtils currentToast;

    /**
     * Set once in the constructor; a null toast is rejected there.
     */
    public Toast toast;

    public ToastUtils(Toast originalToast) {
        if (originalToast == null) {
            throw new NullPointerException(
                    "Boast.Boast(Toast) requires a non-null parameter.");
        }

        toast = originalToast;
    }

    public final void cancel() {
        toast.cancel();
    }

    /**
     * 显示 Toast，并取消之前显示的
     */
    public final void show() {
        // The previous toast is cancelled before this one is recorded as current and shown.
        showCancellingPrevious(true);
    }

    public final void showCancellingPrevious(boolean cancelPrevious) {
        if (cancelPrevious && currentToast != null) {
            // Passing false leaves the earlier toast visible, but this instance still replaces it
            // as `currentToast`. A later `show` therefore cancels only this one.
            currentToast.cancel();
        }
        currentToast = this;
        try {
            // Exceptions from `Toast.show` are discarded, so a failed display is silent.
            toast.show();
        }catch (Exception e){}

    }

    public static void showToast(int resourceId) {
        // Style 0 selects the default layout and the 100dp bottom position.
        showToastWithDuration(resourceId, 0);
    }

    public static void showToastWithDuration(int resourceId, int style) {
        // The duration is always `LENGTH_SHORT`. The second parameter is the style, and display
        // happens only when the foreground check returns false.
        if (!NotificationPermissionUtils.isAppInForeground(BaseApplication.getInstance())) {
            ToastUtils.makeTextResource(BaseApplication.getInstance(), resourceId, Toast.LENGTH_SHORT, style).show();
        }
    }

    public static void showText(String content) {
        // Null or empty text shows nothing; `showTextWithDuration` itself does not check for this.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        showTextWithDuration(content, 0);
    }

    public static void showTextWithDuration(String content, int style) {
        if (!NotificationPermissionUtils.isAppInForeground(BaseApplication.getInstance())) {
            ToastUtils.makeTextCharSequence(BaseApplication.getInstance(), content, Toast.LENGTH_SHORT, style).show();
        }
    }


    public static ToastUtils makeTextCharSequence(Context context, CharSequence text,
                                                  int duration, int style) {
        return new ToastUtils(createToast(style, context, text, duration));
    }
}
