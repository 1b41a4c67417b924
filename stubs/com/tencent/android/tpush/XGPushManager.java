/*
 * The token lives only in a static field, so each new process makes a different one; the SDK's
 * token, issued by its service, stays the same across launches.
 */
package com.tencent.android.tpush;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stands for Tencent TPNS push's manager (the SDK is not served by a registry). registerPush
 * answers at once with a device token made here; accounts are kept in memory; no message ever
 * arrives, nothing leaves the device.
 */
public class XGPushManager {
    static volatile String token;
    private static final List<AccountInfo> accounts = new ArrayList<>();

    public enum AccountType {
        UNKNOWN(0), CUSTOM(1), IMEI(1000), EMAIL(1001), PHONE_NUMBER(1002);

        private final int value;

        AccountType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class AccountInfo {
        public final int accountType;
        public final String accountName;

        public AccountInfo(int accountType, String accountName) {
            this.accountType = accountType;
            this.accountName = accountName;
        }
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }

    public static void upsertAccounts(Context context, List<AccountInfo> infos, XGIOperateCallback callback) {
        synchronized (accounts) {
            for (AccountInfo info : infos) {
                accounts.removeIf(a -> a.accountType == info.accountType);
                accounts.add(info);
            }
        }
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }

    public static void delAccounts(Context context, Set<Integer> accountTypes, XGIOperateCallback callback) {
        synchronized (accounts) {
            accounts.removeIf(a -> accountTypes.contains(a.accountType));
        }
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }

    public static Collection<AccountInfo> getAccounts() {
        synchronized (accounts) {
            return new ArrayList<>(accounts);
        }
    }
}
