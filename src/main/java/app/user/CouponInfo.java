/*
 * Holds one coupon count read from JSON; a null object or missing key leaves it 0.
 */
package app.user;

import org.json.JSONObject;

public final class CouponInfo {

    public int coupon;

    public CouponInfo(JSONObject obj) {
        if (obj != null) {
            this.coupon = obj.optInt("coupon");
        }
    }

    public final int getCoupon() {
        return coupon;
    }
}
