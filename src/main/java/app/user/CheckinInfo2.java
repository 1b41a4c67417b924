/*
 * Reads one check-in day's number, coupon amount and checked-in flag from JSON; a null object or
 * missing keys leave 0 and false.
 */
package app.user;

import org.json.JSONObject;

public class CheckinInfo2 {

	public int day;
	public int coupon;
	public boolean checkedIn;

	public CheckinInfo2(JSONObject rawJson) {
		if (rawJson != null) {
			day = rawJson.optInt("day");
			coupon = rawJson.optInt("coupon");
			checkedIn = rawJson.optBoolean("hasCheckin");
		}
	}

	public int getCoupon() {
		return coupon;
	}

	public int getDay() {
		return day;
	}

	public boolean isCheckedIn() {
		return checkedIn;
	}

}
