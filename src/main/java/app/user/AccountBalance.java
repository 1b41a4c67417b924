/*
 * Holds the coin balance, coupon balance and auto-favorite flag read from a JSON reply, exposed
 * through getters.
 */
package app.user;

import org.json.JSONObject;

/**
 * 账户余额
 */
public final class AccountBalance {
    public long coinBalance;
    public long couponBalance;
    /**
     * Stays -1 only when the JSON is null; a reply without isAutoFavorite gives 0.
     */
    public int autoFavorite = -1;

    public AccountBalance(JSONObject data) {
        if (data != null) {
            coinBalance = data.optLong("coinBalance");
            couponBalance = data.optLong("couponBalance");
            autoFavorite = data.optInt("isAutoFavorite");
        }
    }

    public final long getCoinBalance() {
        return coinBalance;
    }

    public final long getCouponBalance() {
        return couponBalance;
    }

    public final int getAutoFavorite() {
        return autoFavorite;
    }

}
