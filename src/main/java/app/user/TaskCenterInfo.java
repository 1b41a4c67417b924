/*
 * Parses the task center payload: coupon, rule text and title, reward claim type, a nested
 * CheckinInfo, a UnityAdvertConfig and a list of DailyTask entries. Each constructor here returns
 * early on a null JSONObject and leaves its fields at Java defaults. As a result, checkin and
 * unityAdvert are never null once the outer json is non-null. ruleText, ruleTitle and each task's
 * description and rewardDescription go through LanguageHelper.convertText; other strings are
 * stored as parsed.
 */
package app.user;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.language.LanguageHelper;

public class TaskCenterInfo {

    public int coupon;
    public String ruleText;
    public String ruleTitle;
    public List<DailyTask> dailyTasks;
    public CheckinInfo checkin;
    public UnityAdvertConfig unityAdvert;
    public String rewardClaimType;

    public TaskCenterInfo(JSONObject json) {
        if (json == null) {
            return;
        }

        coupon = json.optInt("coupon");
        ruleText = LanguageHelper.getInstance().convertText(json.optString("ruleText"));
        ruleTitle = LanguageHelper.getInstance().convertText(json.optString("ruleTitle"));
        // optString never returns null, so rewardClaimType is null only when json itself was null.
        rewardClaimType = json.optString("taskRewardClaimType");
        JSONObject checkinJson = json.optJSONObject("checkin");
        // Built even when checkin is absent; CheckinInfo then keeps its defaults, with days and
        // advert null.
        checkin = new CheckinInfo(checkinJson);
        JSONObject unityAdvertJson = json.optJSONObject("unityAdvert");
        unityAdvert = new UnityAdvertConfig(unityAdvertJson);
        // Parsed last because the early return below on a missing or empty array would otherwise
        // skip any field set after it; in that case dailyTasks stays null, not empty.
        JSONArray dailyTasksArray = json.optJSONArray("dailyTasks");
        if (dailyTasksArray == null || dailyTasksArray.length() <= 0) {
            return;
        }

        dailyTasks = new ArrayList<DailyTask>();
        for (int i = 0; i < dailyTasksArray.length(); ++i) {
            JSONObject dailyTaskJson = dailyTasksArray.optJSONObject(i);
            // Non-object elements become a DailyTask with all fields at defaults, since
            // optJSONObject gives null and the constructor returns early.
            DailyTask dailyTask = new DailyTask(dailyTaskJson);
            dailyTasks.add(dailyTask);
        }
    }

    public CheckinInfo getCheckin() {
        return checkin;
    }

    public int getCoupon() {
        return coupon;
    }

    public List<DailyTask> getDailyTasks() {
        return dailyTasks;
    }

    public String getRuleText() {
        return ruleText;
    }

    public String getRuleTitle() {
        return ruleTitle;
    }

    public UnityAdvertConfig getUnityAdvert() {
        return unityAdvert;
    }


    /**
     * One task entry; progress and rewardGranted are never read from JSON, so they stay 0 and
     * false until their setters run.
     */
    public static class DailyTask {

        public String taskId;
        public int type;
        public String category;
        public String title;
        public String description;
        public String rewardDescription;
        public boolean rewardGranted;
        public int reward;
        public int timesLimit;
        public int completedTimes;
        public int doneStatus;
        public int progress;
        public int claimStatus;

        public int getProgress() {
            return progress;
        }

        public String getCategory() {
            return category;
        }

        public int getCompletedTimes() {
            return completedTimes;
        }

        public String getDescription() {
            return description;
        }

        public int getClaimStatus() {
            return claimStatus;
        }

        public DailyTask(JSONObject json) {
            if (json == null) {

                return;
            }

            taskId = json.optString("taskId");
            type = json.optInt("type");
            category = json.optString("category");
            title = json.optString("title");
            description = LanguageHelper.getInstance().convertText(json.optString("description"));
            rewardDescription =
                    LanguageHelper.getInstance().convertText(json.optString("rewardDescription"));
            reward = json.optInt("reward");
            timesLimit = json.optInt("timesLimit");
            completedTimes = json.optInt("completedTimes");
            // isDone and isClaim are read as integers with optInt, 0 when missing; title and
            // category skip the text conversion that description gets.
            doneStatus = json.optInt("isDone");
            claimStatus = json.optInt("isClaim");
        }

        public int getDoneStatus() {
            return doneStatus;
        }

        public int getReward() {
            return reward;
        }

        public String getRewardDescription() {
            return rewardDescription;
        }

        public String getTaskId() {
            return taskId;
        }

        public int getTimesLimit() {
            return timesLimit;
        }

        public boolean isRewardGranted() {
            return rewardGranted;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public void setRewardGranted(boolean rewardGranted) {
            this.rewardGranted = rewardGranted;
        }

        public void setCompletedTimes(int completedTimes) {
            this.completedTimes = completedTimes;
        }

        public void setClaimStatus(int claimStatus) {
            this.claimStatus = claimStatus;
        }

        public void setDoneStatus(int doneStatus) {
            this.doneStatus = doneStatus;
        }

        public void setTimesLimit(int timesLimit) {
            this.timesLimit = timesLimit;
        }

        /**
         * Compares all thirteen fields, including progress and rewardGranted, so two tasks parsed
         * from the same JSON stop being equal once a setter gives one a different value. Strings
         * use TextUtils.equals, where two nulls match. The getClass test keeps a subclass instance
         * from equaling a DailyTask.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                DailyTask that = (DailyTask)o;
                if (this.type != that.type) {
                    return false;
                } else if (this.reward != that.reward) {
                    return false;
                } else if (this.timesLimit != that.timesLimit) {
                    return false;
                } else if (this.completedTimes != that.completedTimes) {
                    return false;
                } else if (this.doneStatus != that.doneStatus) {
                    return false;
                } else if (this.progress != that.progress) {
                    return false;
                } else if (this.claimStatus != that.claimStatus) {
                    return false;
                } else if (!TextUtils.equals(this.taskId, that.taskId)) {
                    return false;
                } else if (!TextUtils.equals(this.category, that.category)) {
                    return false;
                } else if (!TextUtils.equals(this.title, that.title)) {
                    return false;
                } else if (!TextUtils.equals(this.rewardDescription, that.rewardDescription)) {
                    return false;
                } else if (this.rewardGranted != that.isRewardGranted()) {
                    return false;
                } else {
                    return TextUtils.equals(this.description, that.description);
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Ad settings, also used by CheckinInfo: the switch key fills enabled and isDisplay fills
     * display; with a null json, every field is false or 0.
     */
    public static class UnityAdvertConfig {

        public boolean enabled;

        public boolean display;

        public int cdTime;

        public int playTimes;

        public int maxPlayTimes;

        public int playReward;

        public UnityAdvertConfig(JSONObject json) {
            if (json == null) {
                return;
            }

            // optBoolean gives false when the key is missing.
            enabled = json.optBoolean("switch");
            display = json.optBoolean("isDisplay");
            cdTime = json.optInt("cdTime");
            playTimes = json.optInt("playTimes");
            maxPlayTimes = json.optInt("maxPlayTimes");
            playReward = json.optInt("playReward");
        }

        public boolean isDisplay() {
            return display;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public int getMaxPlayTimes() {
            return maxPlayTimes;
        }

        public int getPlayReward() {
            return playReward;
        }

        public int getPlayTimes() {
            return playTimes;
        }

        public void setMaxPlayTimes(int maxPlayTimes) {
            this.maxPlayTimes = maxPlayTimes;
        }

        public void setPlayTimes(int playTimes) {
            this.playTimes = playTimes;
        }
    }
}
