/*
 * Connects the app to the Tencent push SDK and keeps track of the bound push account id. initPush
 * configures the SDK and then, through a DelayedTask with zero delay, calls registerPush, whose
 * results arrive in PushOperateCallback. bindAccount and unbindAccount upsert or delete the
 * account of type UNKNOWN, and they update the static accountId and AppPreferences only in their
 * success callbacks. Each SDK outcome is reported to DataApi as a DEVELOP event with type tpns,
 * tpnsLogin or tpnsLogout and result "1" on success or "0" on failure.
 */
package push;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import app.util.ApiErrorHandler;
import app.util.PushLogFile;

import app.config.AppPreferences;
import app.core.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import analytics.core.DataApi;
import analytics.core.SourceType;

import task.DelayedTask;
import task.TaskCallback;

public abstract class PushManagerHelper {
    /**
     * 账号id
     */
    public static String accountId = AppPreferences.getInstance().getAccountId();

    @Nullable
    public static String getAccountId() {
        return accountId;
    }

    /**
     * Only changes the in-memory value and returns the argument; callers persist it separately
     * through AppPreferences.
     */
    @Nullable
    public static String setAccountId(@Nullable String accountId) {
        PushManagerHelper.accountId = accountId;
        return accountId;
    }

    public static void initPush(Context context) {
        // Push is set up only when AppConfig.isKnownPackage() is true; otherwise the call does
        // nothing.
        if (context == null || !AppConfig.isKnownPackage()) {
            return;
        }
        // The application context is used so that the SDK and the delayed task do not keep a
        // caller's Activity; a null result aborts setup.
        context = context.getApplicationContext();
        if (context == null)
            return;
        XGPushConfig.enableDebug(context, false);
        XGPushConfig.enablePullUpOtherApp(context, true);
        // Assigned as a public static field on XGPushConfig rather than through a setter that
        // takes the context.
        XGPushConfig.enableLocation = Boolean.TRUE;
        XGPushConfig.setReportDebugMode(context, false);
        XGPushConfig.setStatAutoPage(context, false);
        // The install channel reported to the SDK comes from AppConfig.getChannel().
        XGPushConfig.setInstallChannel(context, AppConfig.getChannel());
        XGPushConfig.setReportApplistEnable(context, false);
        XGPushConfig.enableAutoStart(context, true);
        // Effectively final copy, needed because the lambda cannot capture context after it was
        // reassigned.
        Context finalContext = context;
        // Registration runs as a DelayedTask with delay 0 once the configuration above is applied;
        // the task, code and arguments are passed through to registerPush.
        new DelayedTask(0,
                (delayedTask, what, arg) -> registerPush(finalContext, delayedTask, what, arg))
                .start();
    }

    /**
     * Starts SDK registration with a new PushOperateCallback; the other push channels and FCM are
     * enabled only when ApiErrorHandler reports Google Play services as available.
     */
    public static void registerPush(Context context, DelayedTask delayedTask, int what, Object[] arg) {
        XGPushManager.registerPush(context, new PushOperateCallback(context));
        if (ApiErrorHandler.isGooglePlayServicesAvailable(context)) {
            XGPushConfig.enableOtherPush(context, true);
            XGPushConfig.enableFcmPush(context, true);
        }
    }

    public static void bindAccount(Context context, @NonNull String accountId) {
        // Skips a null context, an empty id or the id already bound, e.g. a second call with the
        // same id makes no SDK request once the first has succeeded.
        if (context == null || TextUtils.isEmpty(accountId) || TextUtils.equals(accountId, PushManagerHelper.accountId)) {
            return;
        }
        XGIOperateCallback callback = new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                // State changes only on success, in memory and in preferences, so after a failure
                // the old id stays and the next call with this id tries again.
                PushManagerHelper.setAccountId(accountId);
                AppPreferences.getInstance().setAccountId(accountId);
                {
                    // null data becomes an empty string so the event always carries a data value.
                    data = data == null ? "" : data.toString();
                    Map<String, Object> extraArgs = new HashMap<>();
                    extraArgs.put("data", data);
                    extraArgs.put("flag", flag);
                    extraArgs.put("id", accountId);
                    Map<String, Object> args = new HashMap<>();
                    args.put("type", "tpnsLogin");
                    args.put("result", "1");
                    DataApi.getDefaultInstance().trackWithExtra(SourceType.DEVELOP, args, extraArgs);
                }
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                {
                    data = data == null ? "" : data.toString();
                    if (msg == null)
                        msg = "";
                    Map<String, Object> extraArgs = new HashMap<>();
                    extraArgs.put("data", data);
                    extraArgs.put("errCode", errCode);
                    extraArgs.put("msg", msg);
                    extraArgs.put("id", accountId);
                    Map<String, Object> args = new HashMap<>();
                    args.put("type", "tpnsLogin");
                    args.put("result", "0");
                    DataApi.getDefaultInstance().trackWithExtra(SourceType.DEVELOP, args, extraArgs);
                }
            }
        };
        // A single account of type UNKNOWN; unbindAccount removes accounts by that same type.
        List<XGPushManager.AccountInfo> infos = new ArrayList<>();
        infos.add(new XGPushManager.AccountInfo
                (XGPushManager.AccountType.UNKNOWN.getValue(), accountId));
        XGPushManager.upsertAccounts(context, infos, callback);
    }

    public static void unbindAccount(Context context) {
        if (context == null)
            return;
        // Snapshot of the current id; the callbacks report this value even if accountId changes
        // before they run.
        String accountId = PushManagerHelper.accountId;
        if (TextUtils.isEmpty(accountId))
            return;
        XGIOperateCallback callback = new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                // Clears the stored id only if it is still the one being removed, so an account
                // bound while the delete was pending is kept.
                if (TextUtils.equals(getAccountId(), accountId)) {
                    setAccountId(null);
                    AppPreferences.getInstance().setAccountId(null);
                }
                {
                    data = data == null ? "" : data.toString();
                    Map<String, Object> extraArgs = new HashMap<>();
                    extraArgs.put("data", data);
                    extraArgs.put("flag", flag);
                    extraArgs.put("id", accountId);
                    Map<String, Object> args = new HashMap<>();
                    args.put("type", "tpnsLogout");
                    args.put("result", "1");
                    DataApi.getDefaultInstance().trackWithExtra(SourceType.DEVELOP, args, extraArgs);
                }
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                {
                    data = data == null ? "" : data.toString();
                    if (msg == null)
                        msg = "";
                    Map<String, Object> extraArgs = new HashMap<>();
                    extraArgs.put("data", data);
                    extraArgs.put("errCode", errCode);
                    extraArgs.put("msg", msg);
                    extraArgs.put("id", accountId);
                    Map<String, Object> args = new HashMap<>();
                    args.put("type", "tpnsLogout");
                    args.put("result", "0");
                    DataApi.getDefaultInstance().trackWithExtra(SourceType.DEVELOP, args, extraArgs);
                }
            }
        };
        Set<Integer> accountTypes = new HashSet<>();
        accountTypes.add(XGPushManager.AccountType.UNKNOWN.getValue());
        // Removes by account type rather than by id, matching the UNKNOWN type used in
        // bindAccount.
        XGPushManager.delAccounts(context, accountTypes, callback);
    }

    /**
     * Receives the results of registerPush and, as a TaskCallback, writes string lines to a
     * PushLogFile.
     */
    public static class PushOperateCallback implements XGIOperateCallback, TaskCallback {
        public final int pushType = 1;
        public final PushLogFile tokenHandler;

        public PushOperateCallback(Context context) {
            tokenHandler = new PushLogFile(context);
        }

        @Override
        public void onSuccess(Object data, int flag) {
            {
                // Registration success event of type tpns; flag is passed on as the SDK reported
                // it.
                data = data == null ? "" : data.toString();
                Map<String, Object> extraArgs = new HashMap<>();
                extraArgs.put("data", data);
                extraArgs.put("flag", flag);
                Map<String, Object> args = new HashMap<>();
                args.put("type", "tpns");
                args.put("result", "1");
                DataApi.getDefaultInstance().trackWithExtra(SourceType.DEVELOP, args, extraArgs);
            }
        }

        @Override
        public void onFail(Object data, int errCode, String msg) {
            {
                // The failure event keeps the SDK error code and message, sending a null message
                // or data as an empty string.
                data = data == null ? "" : data.toString();
                if (msg == null)
                    msg = "";
                Map<String, Object> extraArgs = new HashMap<>();
                extraArgs.put("data", data);
                extraArgs.put("errCode", errCode);
                extraArgs.put("msg", msg);
                Map<String, Object> args = new HashMap<>();
                args.put("type", "tpns");
                args.put("result", "0");
                DataApi.getDefaultInstance().trackWithExtra(SourceType.DEVELOP, args, extraArgs);
            }
        }

        /**
         * Handles only what == 1: when the first argument is a String it is written as one line
         * through tokenHandler; any other code or argument is ignored.
         */
        @Override
        public void onExecute(DelayedTask task, int what, @Nullable Object... arg) {
            switch (what) {
                case 1: {
                    if (arg != null && arg.length > 0) {
                        Object first = arg[0];
                        if (first instanceof String) {
                            tokenHandler.writeLine((String) first);
                        }
                    }
                }
                break;
            }
        }
    }
}
