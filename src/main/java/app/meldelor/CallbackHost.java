/*
 * Wraps one dialog so the shared DialogManager can queue, show and close it. The dialog is either
 * a Dialog built here from the universal layout with one or two buttons, or an external
 * DialogContract host. The value in timeout goes to DialogManager.show as the priority, and
 * managerCallback is the handle the manager uses to show, close and test this dialog. Button taps,
 * cancels, a detach of the root view and dismiss() all end in dismissWithCode, which sets bit 0x2
 * and asks the manager to drop the request.
 */
package app.meldelor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelnoren.audiobook.app.base.BaseTextView;
import com.mayday.readit.R;

import java.lang.ref.WeakReference;

import listener.ClickListener;

  public class CallbackHost {
    //宿主
    public   interface DialogContract {
         boolean isReady();

        void show();

        void dismiss();

        Activity getActivity();
    }
    /**
     * A host that also implements this supplies the priority, because the constructor copies
     * getDuration into timeout.
     */
    public   interface ResultListener {
        int getDuration();
    }
    /**
     * A host that implements this gets cancelHandler installed, so its cancel takes the same close
     * path as the built dialog's cancel.
     */
    public interface CancelListenerHolder {
        void setCancelListener(DialogInterface.OnCancelListener l);
    }
    public DialogInterface.OnCancelListener userCancelListener;
    public DismissCallback positiveCallback;
    public DismissCallback negativeCallback;
    //状态-flag
     public int timeout= 200, flags ;
     //宿主
    public DialogContract host;
    /**
     * Set in onShown. It stays null when the dialog is shown through the global slot, and
     * removeDialog then matches only the current request.
     */
    public String key;

    /**
     * A weak reference, so a queued dialog does not keep a finished activity reachable.
     */
    public final WeakReference activityRef;
    public Dialog dialog;

    public static CallbackHost wrapHost(DialogContract h) {
        return new CallbackHost(h);
    }

    /**
     * Queues a dialog fragment (a {@link app.dialog.DialogManager.DialogContract}) like any other
     * host: it counts as showing while the fragment says so.
     */
    public static CallbackHost attach(final app.dialog.DialogManager.DialogContract dialog) {
        return new CallbackHost(new DialogContract() {
            @Override
            public boolean isReady() {
                return dialog.isShowing();
            }

            @Override
            public void show() {
                dialog.show();
            }

            @Override
            public void dismiss() {
                dialog.dismiss();
            }

            @Override
            public Activity getActivity() {
                return dialog.getHostActivity();
            }
        });
    }

    /**
     * Needs non-null dialogType, act and info. Otherwise no dialog is built and bit 0x4 is set, so
     * show() returns false and dismissWithCode does nothing. The listener fields used while
     * building are already assigned, because instance initializers run before the constructor
     * body.
     */
    public CallbackHost(DialogType dialogType, Activity act, String info, String positive, DismissCallback fuc1, String negative, DismissCallback fuc2) {
        activityRef = new WeakReference(act);
        if (dialogType != null && act != null && info != null) {
            //绑定callback
            bindCallbacks(act, dialogType, fuc1, fuc2);
            buildDialog(act, info, positive, negative, dialogType);
        } else {
            flags |= 0x4;
         }
    }
    public static CallbackHost create(Activity act) {
        return createForHost(act, null, null);
    }
    /**
     * Adopts an external host instead of building a Dialog. dialog stays null, so canShow, onShown
     * and the manager's dismiss work through host alone.
     */
    public CallbackHost(DialogContract external) {
        activityRef = new WeakReference(external.getActivity());
        host = external;
        if (host instanceof ResultListener) {
            ResultListener rl = (ResultListener) host;
            int dur = rl.getDuration();
            timeout = dur;
        }
        DialogContract ref = host;
        if (ref instanceof CancelListenerHolder) {
            CancelListenerHolder clh = (CancelListenerHolder) ref;
            clh.setCancelListener(cancelHandler);
        }
    }
    /**
     * Pixel sizes shared by all instances and computed lazily; -1 means not yet computed, and the
     * first activity to ask fixes the value.
     */
    public static volatile int screenWidth = -1;
    public static int buttonHeight = -1;
    public static int dialogWidth = -1;
    /**
     * Converts 54dp to pixels with the activity's display metrics, e.g. 162 at density 3.0.
     * Double-checked locking computes it once.
     */
    public static int getButtonHeight(Activity act) {
        if (buttonHeight == -1) {
            synchronized (CallbackHost.class) {
                if (buttonHeight == -1) {
                    DisplayMetrics metrics = act.getResources().getDisplayMetrics();
                    buttonHeight =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, metrics);;
                }
            }
        }
        return buttonHeight;
    }

    /**
     * The right button text is passed as a string and the left as a resource id; fuc1 is the right
     * (positive) callback and fuc2 the left (negative) one.
     */
    public static CallbackHost createWithTexts(DialogType dialogType, Activity context, String specialInfo, String rightBtnInfo, DismissCallback fuc1, int leftBtnId, DismissCallback fuc2) {
        return new CallbackHost(dialogType, context, specialInfo, rightBtnInfo, fuc1, getStringSafe(context, leftBtnId), fuc2);
    }

    public static CallbackHost createWithTitleAndButtons(DialogType dialogType, Activity act, String title, int rightId, DismissCallback rightCb, int leftId, DismissCallback leftCb) {
        return new CallbackHost(dialogType, act, title, getStringSafe(act, rightId), rightCb, getStringSafe(act, leftId), leftCb);
    }

    public static CallbackHost createTwoButtons(DialogType dialog, Activity act, int titleId, int rightId, DismissCallback rightCb, int leftId, DismissCallback leftCb) {
        return new CallbackHost(dialog, act, getStringSafe(act, titleId), getStringSafe(act, rightId), rightCb, getStringSafe(act, leftId), leftCb);
    }
    /**
     * One-button variants pass a null left text, which makes buildDialog hide the left button and
     * show the padding views.
     */
    public static CallbackHost createSingleButton(DialogType dialog, Activity act, String title, int rightId, DismissCallback rightCb){
        return new CallbackHost(dialog, act, title, getStringSafe(act, rightId), rightCb, null, null);
    }
    public  static CallbackHost createSimple(DialogType dialog, Activity act, int titleId, int rightBtnId, DismissCallback rightCb) {
        return new CallbackHost(dialog, act, getStringSafe(act, titleId), getStringSafe(act, rightBtnId), rightCb, null, null);
    }
    /**
     * Wraps a LoadingDialog built from act and ocl as an external host.
     */
    public static CallbackHost createForHost(Activity act, String info, DialogInterface.OnCancelListener ocl) {
        return new CallbackHost(new LoadingDialog(act, ocl));
    }

    public static void dismissWithPriority(int priority) {
        DialogManager.getInstance().dismissWithPriority(priority);
    }

    public static void dismissFor(Activity act) {
        DialogManager.getInstance().dismissFor(act);
    }

    //========================
     // ⚠ 宿主 callback
    //========================

    public final DialogManager.DialogCallback managerCallback = new DialogManager.DialogCallback() {
        @Override
        public boolean canShow() {
            return CallbackHost.this.canShow();
        }

        @Override
        public void onShown(String k) {
            CallbackHost.this.key = k;
            final Activity act = (Activity) activityRef.get();
            if (act == null || act.isFinishing() || act.isDestroyed()) {
                //入队的时候并不空（即地址有指向）但是此刻 假空 或 真空 等需要再被动释放引用
                     dismissWithCode(3);
                return;
            }
            try {
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                if (host != null && !host.isReady()) {
                    host.show();
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void dismiss(int code) {
            Activity act = (Activity) activityRef.get();
            if (act == null)
                return;
            if (act.isDestroyed())
                return;
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (host != null && host.isReady()) {
                    host.dismiss();
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public Activity getActivity() {
            return (Activity) activityRef.get();
        }
    };

    //========================
    // ✅ 样式初始化（只做一次）
    //========================

    public static int getScreenWidth(Activity act) {
        // Caches the default display width on first call; later calls ignore act.
        if (screenWidth == -1) {
            synchronized (CallbackHost.class) {
                if (screenWidth == -1) {
                    screenWidth = act.getWindowManager().getDefaultDisplay().getWidth();
                }
            }
        }
        return screenWidth;
    }

    /**
     * Screen width minus two button heights, e.g. 1080 - 2 * 162 = 756 pixels at density 3.0.
     * Cached like its inputs.
     */
    public static int getDialogWidth(Activity act) {
        if (dialogWidth == -1) {
            synchronized (CallbackHost.class) {
                if (dialogWidth == -1) {
                    dialogWidth = getScreenWidth(act) - (getButtonHeight(act) << 1);;
                }
            }
        }
        return dialogWidth;
    }

    /**
     * Stores the right and left callbacks and copies the type's autoDismiss into bit 0x1, which
     * buttonListener reads.
     */
    public final void bindCallbacks(Activity act, DialogType type, DismissCallback fuc1, DismissCallback fuc2){
        this.positiveCallback = fuc1;
        this.negativeCallback = fuc2;
        //自动
        if (type.options.autoDismiss)
            flags |= 0x1;
        else
            flags &= ~0x1;
    }

    /**
     * Returns null when act is null or the lookup throws. A null left text then yields the
     * one-button layout, while a null title makes the constructor skip building.
     */
    public static String getStringSafe(Activity act ,int id) {
          String ret = null ;
        if (act != null ) {
            try {
                ret = act.getResources().getString(id);
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    /**
     * Returns false after a failed construction or when the activity is gone. Otherwise it returns
     * the manager's answer, which is false when a blocking or higher-priority dialog wins.
     */
    public  boolean show() {
        //初始化失败
        if ((flags & 0x4) > 0)
            return false;
        if (isActivityAlive((Activity) activityRef.get())) {
            return DialogManager.getInstance().show(managerCallback, timeout);
        }
        return false;
    }

    /**
     * True for a non-null activity that either has window focus or is not finishing.
     */
    public static boolean isActivityAlive(Activity act){
        return act != null && (act.hasWindowFocus() || !act.isFinishing()) ;
    }
    /**
     * Affects only a later show(); a request already queued keeps its priority.
     */
    public CallbackHost setDuration(int duration) {
        this.timeout = duration;
        return this;
    }
    public CallbackHost setTitle(String title) {
        // Only the built dialog has this view, so an empty title or a host-backed instance changes
        // nothing; a title view that is not a BaseTextView is skipped silently.
        if (!TextUtils.isEmpty(title) && dialog != null) {
            try {
                BaseTextView tv = dialog.findViewById(R.id.universalDialog_btv_title);
                tv.setText(title);
                tv.setVisibility(View.VISIBLE);
            } catch (ClassCastException ignored) {
            }
        }
        return this;
    }

    /**
     * Both getters need the built dialog. When dialog is null, as with a host-backed instance or a
     * failed construction, they throw NullPointerException.
     */
    public View getContentView() {
        return dialog.findViewById(R.id.universalDialog_btv_content);
    }

    public View getRightButton() {
        return dialog.findViewById(R.id.universalDialog_btv_rightButton);
    }

    public CallbackHost setOnCancelListener(DialogInterface.OnCancelListener l) {
        userCancelListener = l;
        return this;
    }

    /**
     * Code 4 is also the code the manager's bulk dismissals use.
     */
    public void dismiss() {
        dismissWithCode(4);
    }

    /**
     * Builds the Dialog, applies the type's cancel options and routes cancels to cancelHandler. A
     * non-empty left text shows the left button and divider and hides both padding views;
     * otherwise the padding views take the left button's place.
     */
    public final void buildDialog(Activity act, String info, String rightBtnInfo, String leftBtnInfo, DialogType dialogType) {
        this.dialog = new Dialog(act, R.style.CustomDialogFragmentWithClipBoard);
        this.dialog.setContentView(R.layout.dialog_universal);
        this.dialog.setCancelable(dialogType.options.cancelable);
        this.dialog.setCanceledOnTouchOutside(dialogType.options.canceledOnTouchOutside);//点击外部空白处隐藏

        this.dialog.setOnCancelListener(cancelHandler);
        View container = this.dialog.findViewById(R.id.universalDialog_ll_root);

        BaseTextView leftButton;
        BaseTextView rightButton;
        BaseTextView contentText;
        View buttonDivider;
        View leftOneBtnPadding;
        View rightOneBtnPadding;

        contentText = this.dialog.findViewById(R.id.universalDialog_btv_content);
        leftButton = this.dialog.findViewById(R.id.universalDialog_btv_leftButton);
        rightButton = this.dialog.findViewById(R.id.universalDialog_btv_rightButton);
        buttonDivider = this.dialog.findViewById(R.id.universalDialog_v_buttonDivider);
        leftOneBtnPadding = this.dialog.findViewById(R.id.leftOneBtnPadding);
        rightOneBtnPadding = this.dialog.findViewById(R.id.rightOneBtnPadding);

        contentText.setText(info);
        rightButton.setText(rightBtnInfo);
        rightButton.setOnClickListener(buttonListener);


        if (!TextUtils.isEmpty(leftBtnInfo)) {
            leftOneBtnPadding.setVisibility(View.GONE);
            rightOneBtnPadding.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(leftBtnInfo);
            leftButton.setOnClickListener(buttonListener);
        } else{
            leftOneBtnPadding.setVisibility(View.VISIBLE);
            rightOneBtnPadding.setVisibility(View.VISIBLE);
            buttonDivider.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
            leftButton.setOnClickListener(null);
        }
        // A detach means the window is gone, so a close that bypasses the buttons and
        // cancelHandler still reaches the manager.
        container.addOnAttachStateChangeListener(attachListener);

        Window dialogWindow = this.dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = getDialogWidth(act);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(params);
        }
    }
    /**
     * Ignores taps once bit 0x2 is set, so a double tap cannot fire a callback twice. The dialog
     * is removed with code 2 before the callback runs, but only when auto-dismiss is on; otherwise
     * it stays up.
     */
    public final ClickListener buttonListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            if ((flags & 0x2) > 0)
                return;
            int id = v.getId();
            if (id == R.id.universalDialog_btv_leftButton) {
                dismissIfAutoDismiss(2);
                if (negativeCallback != null)
                    negativeCallback.onFinished();

            } else if (id == R.id.universalDialog_btv_rightButton) {
                dismissIfAutoDismiss(2);
                if (positiveCallback != null)
                    positiveCallback.onFinished();
            }
        }
    };
    public final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Removes itself so it fires at most once, then reports code 3 unless a dismissal
            // already set bit 0x2.
            v.removeOnAttachStateChangeListener(this);
            if ((flags & 0x2) == 0) {
                dismissWithCode(3);
            }
        }
    };
    public final DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface di) {
            // Reports code 2 to the manager before the caller's listener runs.
            dismissWithCode(2);
            if (userCancelListener != null)
                userCancelListener.onCancel(di);
        }
    };

    public final void dismissWithCode(int code) {
        if ((flags & 0x4) != 0)
            return; // ⚠ 构造失败，不参与生命周期
        // Set before calling the manager, so detach and button events caused by the close see it
        // and stop. A null key matches no entry, because entries are stored under keyOf results,
        // so a globally shown dialog is found through the current slot.
        flags |= 0x2;
        DialogManager.getInstance().removeDialog(key, managerCallback, code);
    }

     public final void dismissIfAutoDismiss(int code) {
        if ((flags & 0x1) > 0)
            dismissWithCode(code);
    }
    /**
     * True only while the built dialog or the host is showing and the activity is not destroyed.
     * The manager reads this as already shown: it won't enqueue such a request and dismisses only
     * requests that are up.
     */
    public boolean canShow() {
        boolean ready = false;
         Activity act = (Activity) activityRef.get();
        if (dialog != null && dialog.isShowing()) {
            ready = true;
        } else if (host != null && host.isReady()) {
            ready = true;
        }
        boolean eligible = ready && act != null && !act.isDestroyed();
        return eligible;
    }
}
