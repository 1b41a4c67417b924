/*
 * Holds the cdTime, play counts and coin and coupon balances of a listening quota reply, keeping
 * the original JSON in rawJSON.
 */
package app.user;

import org.json.JSONObject;

/**
 * 用户听书次数配置及状态
 */
public final class PlayQuotaInfo {
    public int cdTime;
    public int maxPlayTimes;
    public int playTimes;
    public int coinBalance;
    public int couponBalance;
    /**
     * Keeps the object passed in, which may be null; with null input every number stays 0.
     */
    public final JSONObject rawJSON;

    public PlayQuotaInfo(JSONObject data) {
        rawJSON = data;

        if (data != null) {
            cdTime = data.optInt("cdTime");
            playTimes = data.optInt("playTimes");
            maxPlayTimes = data.optInt("maxPlayTimes");
            coinBalance = data.optInt("coinBalance");
            couponBalance = data.optInt("couponBalance");
        }
    }

    public final int getCdTime() {
        return cdTime;
    }

    public final int getCoinBalance() {
        return coinBalance;
    }

    public final int getCouponBalance() {
        return couponBalance;
    }

    public final int getMaxPlayTimes() {
        return maxPlayTimes;
    }

    public final int getPlayTimes() {
        return playTimes;
    }
}
