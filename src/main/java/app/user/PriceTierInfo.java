/*
 * Builds price tiers from a JSON object, first reading every sale range and then matching each
 * price entry against them. A tier takes the discount of the first sale range whose inclusive min
 * to max contains its count, and keeps 0 when none does. Its cost is passed through
 * ReadTextMetrics.applyVipDiscount while AppConfig reports VIP enabled.
 */
package app.user;

import app.config.AppConfig;
import app.filecache2.ReadTextMetrics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.ListUtils;

public class PriceTierInfo {

    public ArrayList<PriceTier> priceTiers = new ArrayList<PriceTier>();

    public ArrayList<PriceTier> getPriceTiers() {
        return priceTiers;
    }

    public class DiscountTier {
        public int min;
        public int max;
        public int discount;

        public DiscountTier(JSONObject json) {
            min = json.optInt("min");
            max = json.optInt("max");
            discount = json.optInt("discount");
        }

        public static int getMin(DiscountTier tier) {
            return tier.min;
        }

        public static int getMax(DiscountTier tier) {
            return tier.max;
        }

        public static int getDiscount(DiscountTier tier) {
            return tier.discount;
        }
    }

    public class PriceTier {
        public int count;
        public int discount;
        public int cost;

        public PriceTier(JSONObject json) {
            count = json.optInt("count");
            cost = json.optInt("cost");
            // The VIP check runs once at parse time; changing that setting later leaves already
            // built tiers as they are.
            if (AppConfig.getInstance().isVipEnabled()) {
                cost = ReadTextMetrics.applyVipDiscount(cost);
            }
        }

        public void setDiscount(int discount) {
            this.discount = discount;
        }

        public int getCount() {
            return count;
        }

        public int getCost() {
            return cost;
        }
    }

    /**
     * json must not be null, and each sale or price element must be an object, since a null from
     * optJSONObject would reach optInt in a tier constructor.
     */
    public PriceTierInfo(JSONObject json) {
        ArrayList<DiscountTier> discountTiers = new ArrayList<DiscountTier>();
        JSONArray saleArray = json.optJSONArray("sale");
        if (saleArray != null && saleArray.length() > 0) {
            for (int i = 0; i < saleArray.length(); ++i) {
                DiscountTier tier = new DiscountTier(saleArray.optJSONObject(i));
                discountTiers.add(tier);
            }
        }
        JSONArray priceArray = json.optJSONArray("price");
        if (priceArray != null && priceArray.length() > 0) {
            for (int i = 0; i < priceArray.length(); ++i) {
                PriceTier priceTier = new PriceTier(priceArray.optJSONObject(i));
                if (!ListUtils.isCollectionEmpty(discountTiers)) {
                    // Ranges are tried in array order and the break keeps the first match, so
                    // overlaps go to the earlier range. Example: with ranges 1 to 9 and 10 to 99,
                    // a count of 10 skips the first, since 10 > 9, and takes the second's
                    // discount.
                    for (DiscountTier tier : discountTiers) {
                        if (priceTier.getCount() >= DiscountTier.getMin(tier)
                                && priceTier.getCount() <= DiscountTier.getMax(tier)) {
                            priceTier.setDiscount(DiscountTier.getDiscount(tier));
                            break;
                        }
                    }
                }
                priceTiers.add(priceTier);
            }
        }
    }
}
