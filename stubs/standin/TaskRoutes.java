package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;

/**
 * The backend stand-in's routes for the app's TaskApi (app/user/TaskApi): the reward page with its
 * tasks and this week's check-in days, the day's check-in, claiming a finished task and the
 * reader's daily read-time task. Tasks, check-in bonuses and ad limits come from the data file's
 * "rewards"; each account keeps its check-in dates, claims, ad plays and pages read by date, and
 * its bonus (the app's coupon) in Accounts.Account.coupons.
 */
final class TaskRoutes {

    /** Errno of a reward the account may not have (checked in today, task not done or claimed). */
    static final int REFUSED = 100030;

    private TaskRoutes() {
    }

    static void register(Api api) {
        api.user("GET", "reward/page", call -> page(api, call.user()));
        api.user("POST", "user/checkin", call -> checkIn(api, call.user()));
        api.user("POST", "reward/claim", call -> claim(api, call.user(), call.required("taskId")));
        api.user("GET", "user/dailytask/read", call -> readTask(api, call.user(), 0));
        api.user("POST", "user/dailytask/read", call -> {
            Accounts.Account account = call.user();
            int pages = call.intParam("duration", -1);
            if (pages < 0) {
                throw new Api.Refusal(Api.BAD_PARAM, "duration is not a number");
            }
            return readTask(api, account, pages);
        });
    }

    /** The data file's reward settings. */
    static JSONObject rewards(Api api) {
        JSONObject rewards = api.data.optJSONObject("rewards");
        return rewards == null ? new JSONObject() : rewards;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    /** The data file's task of that category (null when it has none). */
    static JSONObject taskOf(Api api, String category) {
        JSONArray tasks = rewards(api).optJSONArray("tasks");
        for (int i = 0; tasks != null && i < tasks.length(); i++) {
            if (category.equals(tasks.optJSONObject(i).optString("category"))) {
                return tasks.optJSONObject(i);
            }
        }
        return null;
    }

    /** How often the account watched an ad of that kind today. */
    static int plays(Accounts.Account account, String kind) {
        return account.map("adPlays").optInt(kind + ":" + today());
    }

    static void played(Accounts.Account account, String kind) throws JSONException {
        account.map("adPlays").put(kind + ":" + today(), plays(account, kind) + 1);
    }

    private static JSONObject page(Api api, Accounts.Account account) throws JSONException {
        JSONObject rewards = rewards(api);
        JSONArray tasks = new JSONArray();
        JSONArray defined = rewards.optJSONArray("tasks");
        for (int i = 0; defined != null && i < defined.length(); i++) {
            JSONObject task = defined.optJSONObject(i);
            boolean done = isDone(api, account, task);
            boolean claimed = isClaimed(api, account, task);
            int completed = "watchAdvertisement".equals(task.optString("category"))
                    ? plays(account, "welfare") : done ? 1 : 0;
            tasks.put(new JSONObject().put("taskId", task.optString("taskId")).put("type", task.optInt("type"))
                    .put("category", task.optString("category")).put("title", task.optString("title"))
                    .put("description", task.optString("description"))
                    .put("rewardDescription", task.optString("rewardDescription"))
                    .put("reward", task.optInt("reward")).put("timesLimit", task.optInt("timesLimit"))
                    .put("completedTimes", completed)
                    // the notification task shows done once claimed: the app itself tells whether
                    // notifications are on
                    .put("isDone", "notificationEnable".equals(task.optString("category")) ? (claimed ? 1 : 0) : (done ? 1 : 0))
                    .put("isClaim", claimed ? 1 : 0));
        }
        return new JSONObject().put("coupon", account.coupons)
                .put("ruleTitle", rewards.optString("ruleTitle")).put("ruleText", rewards.optString("ruleText"))
                .put("taskRewardClaimType", rewards.optString("taskRewardClaimType"))
                .put("checkin", week(api, account)).put("unityAdvert", NovelAdRoutes.unityAdvert(api, account))
                .put("dailyTasks", tasks);
    }

    /** This week's check-in days, Monday first, and today's place in it. */
    private static JSONObject week(Api api, Accounts.Account account) throws JSONException {
        JSONArray bonuses = rewards(api).optJSONArray("checkinDays");
        LocalDate today = LocalDate.now();
        int dayOfWeek = today.getDayOfWeek().getValue();
        String checkins = account.list("checkins").toString();
        JSONArray days = new JSONArray();
        for (int day = 1; day <= 7; day++) {
            String date = today.minusDays(dayOfWeek - day).toString();
            days.put(new JSONObject().put("day", day).put("coupon", bonuses == null ? 0 : bonuses.optInt(day - 1))
                    .put("hasCheckin", checkins.contains("\"" + date + "\"")));
        }
        return new JSONObject().put("dayOfWeek", dayOfWeek)
                .put("coupon", bonuses == null ? 0 : bonuses.optInt(dayOfWeek - 1)).put("days", days);
    }

    /** Today's check-in: that day's bonus; a second one on the same day is refused. */
    private static JSONObject checkIn(Api api, Accounts.Account account) throws JSONException {
        JSONArray checkins = account.list("checkins");
        if (checkins.toString().contains("\"" + today() + "\"")) {
            throw new Api.Refusal(REFUSED, "already checked in today");
        }
        checkins.put(today());
        JSONObject week = week(api, account);
        account.coupons += week.optInt("coupon");
        return week;
    }

    private static boolean isDone(Api api, Accounts.Account account, JSONObject task) {
        String today = today();
        switch (task.optString("category")) {
            case "watchAdvertisement":
                return plays(account, "welfare") >= task.optInt("timesLimit");
            case "readChapter":
                return account.map("pagesRead").optInt(today) >= task.optInt("readPages");
            case "rechargeCoin":
                // a recharge adds its date to the account's "recharges"
                return account.list("recharges").toString().contains("\"" + today + "\"");
            case "notificationEnable":
                // the app offers the claim only once notifications are on
                return true;
            default:
                return false;
        }
    }

    private static boolean isClaimed(Api api, Accounts.Account account, JSONObject task) {
        if ("watchAdvertisement".equals(task.optString("category"))) {
            // each watched ad gives its bonus at once (thirdAd/watch)
            return isDone(api, account, task);
        }
        String claimedOn = account.map("claims").optString(task.optString("taskId"));
        // daily tasks (type 1) start again each day; the others are claimed once
        return task.optInt("type") == 1 ? today().equals(claimedOn) : !claimedOn.isEmpty();
    }

    /** Claims a finished task's bonus once; answers the new bonus balance. */
    private static JSONObject claim(Api api, Accounts.Account account, String taskId) throws JSONException {
        JSONObject task = null;
        JSONArray tasks = rewards(api).optJSONArray("tasks");
        for (int i = 0; tasks != null && i < tasks.length(); i++) {
            if (taskId.equals(tasks.optJSONObject(i).optString("taskId"))) {
                task = tasks.optJSONObject(i);
            }
        }
        if (task == null) {
            throw new Api.Refusal(Api.BAD_PARAM, "no task " + taskId);
        }
        if (isClaimed(api, account, task)) {
            throw new Api.Refusal(REFUSED, "the task's bonus was claimed");
        }
        if (!isDone(api, account, task)) {
            throw new Api.Refusal(REFUSED, "the task is not done");
        }
        account.map("claims").put(taskId, today());
        account.coupons += task.optInt("reward");
        return new JSONObject().put("coupon", account.coupons);
    }

    /**
     * The reader's daily task: the pages it reports today count towards the read task; the report
     * that finishes it answers the task's bonus as new ("reward"), which the account gets at once
     * when the data file's claim type is "auto".
     */
    private static JSONObject readTask(Api api, Accounts.Account account, int pages) throws JSONException {
        JSONObject task = taskOf(api, "readChapter");
        if (task == null) {
            return new JSONObject();
        }
        String claimType = rewards(api).optString("taskRewardClaimType");
        boolean wasDone = isDone(api, account, task);
        JSONObject pagesRead = account.map("pagesRead");
        pagesRead.put(today(), pagesRead.optInt(today()) + pages);
        boolean done = isDone(api, account, task);
        int reward = 0;
        if (done && !wasDone) {
            reward = task.optInt("reward");
            if ("auto".equals(claimType)) {
                account.map("claims").put(task.optString("taskId"), today());
                account.coupons += reward;
            }
        }
        int target = task.optInt("readPages");
        return new JSONObject().put("reward", reward).put("currentReward", task.optInt("reward"))
                .put("progress", target).put("currentProgress", Math.min(target, pagesRead.optInt(today())))
                .put("isDone", done ? 1 : 0).put("isClaim", isClaimed(api, account, task) ? 1 : 0)
                .put("rewardClaimType", claimType);
    }
}
