package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend stand-in's accounts: each made by a device, a Google or a quick-register login,
 * with the tokens it was given and the state that later calls store for it. Lives as long as the
 * server.
 */
public final class Accounts {

    /** How an account signed in, as the login history's loginType tells it (LoginHistoryFragment). */
    public static final int DEVICE = 0;
    public static final int PASSWORD = 1;
    public static final int GOOGLE = 2;

    /** One account and what the app stored for it. */
    public static final class Account {
        public final String id;
        public final String password;
        public String email = "";
        public String language = "en";
        /** 0 until the reader picks a preference (1 skipped, 2 boys', 3 girls'). */
        public int preferenceType;
        public long coins;
        /** The bonus (the app's coupon) that check-ins, tasks and ads gave. */
        public long coupons;
        public int autoBuy;
        public int videoAutoBuy;
        public int vipType;
        public long vipExpiry;
        public boolean closed;
        /**
         * Whatever else the routes keep for the account, by name (lists and maps); concurrent, as
         * the tests read it while the routes answer.
         */
        private final Map<String, Object> kept = new ConcurrentHashMap<>();

        Account(String id, String password) {
            this.id = id;
            this.password = password;
        }

        /** A list the routes keep for this account, made empty on first use. */
        public JSONArray list(String name) {
            return (JSONArray) kept.computeIfAbsent(name, key -> new JSONArray());
        }

        /** A map the routes keep for this account, made empty on first use. */
        public JSONObject map(String name) {
            return (JSONObject) kept.computeIfAbsent(name, key -> new JSONObject());
        }
    }

    private final Map<String, Account> byId = new LinkedHashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Account> byCode = new HashMap<>();
    private final Map<String, List<JSONObject>> historyByDevice = new HashMap<>();
    private int nextId = 10001;

    /** A new account with a fresh id and password. */
    public Account create() {
        Account account = new Account(String.valueOf(nextId++), UUID.randomUUID().toString().substring(0, 8));
        byId.put(account.id, account);
        return account;
    }

    public Account byId(String id) {
        return byId.get(id);
    }

    /** The account a login code (device or Google) made, made now when none has it yet. */
    public Account byCode(String code) {
        Account account = byCode.get(code);
        if (account == null) {
            account = create();
            byCode.put(code, account);
        }
        return account;
    }

    public boolean hasCode(String code) {
        return byCode.containsKey(code);
    }

    public Account byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    /** Signs the account in on a device: a new token, and a line in that device's history. */
    public String signIn(Account account, String device, int loginType) {
        String token = UUID.randomUUID().toString();
        byToken.put(token, account);
        if (device != null) {
            List<JSONObject> history = historyByDevice.computeIfAbsent(device, key -> new ArrayList<>());
            history.removeIf(entry -> account.id.equals(String.valueOf(entry.optInt("userId"))));
            JSONObject entry = new JSONObject();
            try {
                entry.put("time", (int) (System.currentTimeMillis() / 1000));
                entry.put("loginType", loginType);
                entry.put("userId", Integer.parseInt(account.id));
                entry.put("password", loginType == PASSWORD ? encrypted(account.password) : "");
            } catch (org.json.JSONException ignored) {
            }
            history.add(0, entry);
        }
        return token;
    }

    /**
     * A password as the login history gives it and LoginHistoryFragment.decryptPassword reads it:
     * AES/CBC with PKCS#7 padding under the app's API key, the key's first 16 characters as the IV,
     * then Base64.
     */
    private static String encrypted(String password) {
        String key = app.core.AppConfig.getApiKey();
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The accounts that signed in on a device, latest first. */
    public List<JSONObject> history(String device) {
        List<JSONObject> history = historyByDevice.get(device);
        return history == null ? new ArrayList<>() : history;
    }

    /** Closes an account: its tokens, codes and history lines are gone. */
    public void close(Account account) {
        account.closed = true;
        byId.remove(account.id);
        byToken.values().removeIf(held -> held == account);
        byCode.values().removeIf(held -> held == account);
        for (List<JSONObject> history : historyByDevice.values()) {
            history.removeIf(entry -> account.id.equals(String.valueOf(entry.optInt("userId"))));
        }
    }

    /** Every open account, oldest first. */
    public List<Account> all() {
        return new ArrayList<>(byId.values());
    }
}
