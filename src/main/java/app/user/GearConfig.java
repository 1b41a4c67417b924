/*
 * Parses a gear value and a table of ten speeds keyed by the strings "1" to "10". Both classes
 * return early on a null JSONObject, which leaves their boxed fields null. Otherwise GearConfig
 * always builds a GearSpeedMap, which stays all null when gearSpeedMap is absent.
 */
package app.user;

import org.json.JSONObject;

public final class GearConfig {

    public Integer gear;
    public GearSpeedMap gearSpeedMap;
    public GearConfig(JSONObject json) {
        if (json == null) {
            return;
        }

        // optInt gives 0 for a missing or non-numeric gear, so gear is never null once json is
        // non-null.
        gear = json.optInt("gear");
        gearSpeedMap = new GearSpeedMap(json.optJSONObject("gearSpeedMap"));
    }

    public static final class GearSpeedMap {
        public Double speed1;
        public Double speed2;
        public Double speed3;
        public Double speed4;
        public Double speed5;
        public Double speed6;
        public Double speed7;
        public Double speed8;
        public Double speed9;
        public Double speed10;

        public GearSpeedMap(JSONObject json) {
            if (json == null) {
                return;
            }

            // optDouble returns NaN for a missing or non-numeric key, so each speed is then a
            // number or NaN, never null; test with isNaN, not a null check.
            speed1 = json.optDouble("1");
            speed2 = json.optDouble("2");
            speed3 = json.optDouble("3");
            speed4 = json.optDouble("4");
            speed5 = json.optDouble("5");
            speed6 = json.optDouble("6");
            speed7 = json.optDouble("7");
            speed8 = json.optDouble("8");
            speed9 = json.optDouble("9");
            speed10 = json.optDouble("10");
        }

        public final Double getSpeed1() {
            return speed1;
        }

        public final Double getSpeed10() {
            return speed10;
        }

        public final Double getSpeed2() {
            return speed2;
        }

        public final Double getSpeed3() {
            return speed3;
        }

        public final Double getSpeed4() {
            return speed4;
        }

        public final Double getSpeed5() {
            return speed5;
        }

        public final Double getSpeed6() {
            return speed6;
        }

        public final Double getSpeed7() {
            return speed7;
        }

        public final Double getSpeed8() {
            return speed8;
        }

        public final Double getSpeed9() {
            return speed9;
        }
    }

    public final Integer getGear() {
        return gear;
    }

    public final GearSpeedMap getGearSpeedMap() {
        return gearSpeedMap;
    }
}
