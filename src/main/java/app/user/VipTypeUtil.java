/*
 * Static lookups keyed by an int VIP type: whether the type is a subscription, and its localized
 * display name.
 */
package app.user;

import android.content.Context;

import com.mayday.readit.R;

public abstract class VipTypeUtil {

    /**
     * Types 4, 5 and 6 are subscriptions. Types 1, 2, 3 and any other value are not.
     */
    public static boolean isSubscriptionType(int vipType) {
        switch (vipType) {
            case 4:
            case 5:
            case 6:
                return true;
            case 1:
            case 2:
            case 3:
            default:
                return false;
        }
    }

    /**
     * Returns the string resource for types 1 to 6; for example, 5 gives
     * vip_type_subscription_quarter. A null context or any other type returns an empty string.
     */
    public static String getVipTypeName(Context context, int vipType){
        if(context == null){
            return "";
        }
        switch (vipType){
            case 1:
                return context.getString(R.string.vip_type_month);
            case 2:
                return context.getString(R.string.vip_type_month3);
            case 3:
                return context.getString(R.string.vip_type_year);
            case 4:
                return context.getString(R.string.vip_type_subscription_month);
            case 5:
                return context.getString(R.string.vip_type_subscription_quarter);
            case 6:
                return context.getString(R.string.vip_type_subscription_year);
        }
        return "";
    }
}
