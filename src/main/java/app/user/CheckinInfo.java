/*
 * Parses a check-in payload: coupon and dayOfWeek default to 0, and each days entry becomes a
 * CheckinInfo2. advert is always built from unityAdvert and takes defaults when that key is
 * absent. A null json leaves every field at its default, with advert null.
 */
package app.user;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckinInfo {

    public int coupon;
    public int dayOfWeek;
    public List<CheckinInfo2> days;
    public TaskCenterInfo.UnityAdvertConfig advert;

    public CheckinInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        coupon = json.optInt("coupon");
        dayOfWeek = json.optInt("dayOfWeek");
        JSONArray daysArray = json.optJSONArray("days");
        advert = new TaskCenterInfo.UnityAdvertConfig(json.optJSONObject("unityAdvert"));
        // days stays null rather than empty when the array is missing or empty, so getDays() can
        // return null.
        if (daysArray == null || daysArray.length() <= 0) {
            return;
        }
        days = new ArrayList<CheckinInfo2>();
        for (int i = 0; i < daysArray.length(); ++i) {
            days.add(new CheckinInfo2(daysArray.optJSONObject(i)));
        }
    }

    public TaskCenterInfo.UnityAdvertConfig getAdvert() {
        return advert;
    }

    public void setAdvert(TaskCenterInfo.UnityAdvertConfig advert) {
        this.advert = advert;
    }

    public int getCoupon() {
        return coupon;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public List<CheckinInfo2> getDays() {
        return days;
    }
}
