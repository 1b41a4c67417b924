/*
 * Holds a listening reward reply: the switch flag, cdTime, play counts, balances and playReward,
 * with the original JSON kept in rawJSON.
 */
package app.user;

import org.json.JSONObject;

/**
 * 用户听书奖励次数配置及状态
 */
public final class PlayRewardConfig {
    public boolean switchOn;
    public int cdTime;
    public int maxPlayTimes;
    public int playTimes;
    public int coinBalance;
    public int couponBalance;
    public int playReward;
    /**
     * The same reference that was passed in, possibly null.
     */
    public final JSONObject rawJSON;

    public PlayRewardConfig(JSONObject data) {
        rawJSON = data;

        if (data != null) {
            // The JSON key is "switch". A missing key or null input leaves the flag false and
            // every number 0.
            switchOn = data.optBoolean("switch");
            cdTime = data.optInt("cdTime");
            playTimes = data.optInt("playTimes");
            maxPlayTimes = data.optInt("maxPlayTimes");
            coinBalance = data.optInt("coinBalance");
            couponBalance = data.optInt("couponBalance");
            playReward = data.optInt("playReward");
        }
    }

    public final boolean isSwitchOn() {
        return switchOn;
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
