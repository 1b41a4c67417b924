/*
 * Debounces repeated clicks: a tap is a duplicate when it comes within 500 ms of the last accepted
 * tap on the same target. Menu items, dialogs and other objects share one map keyed by hashCode,
 * which clearExpired trims, while views keep their own time in a tag.
 */
package analytics.core;

import android.app.Dialog;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.support.DebugLog;
import tags.TagIds;

public abstract class ClickGuard {
    public final static ConcurrentHashMap<Integer,Long> lastClickTimes =
            new ConcurrentHashMap<>();

    public static boolean isDuplicate(Object object){
        long now = SystemClock.elapsedRealtime();
        boolean duplicated = false;
        // The object must be non-null, since its hashCode is read here and again when storing.
        Long lastClickTime = lastClickTimes.get(object.hashCode());
        // The stored time moves only when a tap is accepted, so taps at 1000, 1300 and 1600 ms
        // give accepted, duplicate (300 < 500) and accepted (600).
        if (null != lastClickTime && now - lastClickTime < 500) {
            duplicated = true;
        }
        if (!duplicated) {
            lastClickTimes.put(object.hashCode(),now);
        }
        return duplicated;
    }

    public static boolean isDuplicateView(View view) {
        if (null == view) {
            return false;
        }
        try {
            long now = SystemClock.elapsedRealtime();
            // The time is kept as a decimal string in the view's tag; a tag that is not a String
            // or not a number throws, is logged, and the tap counts as not a duplicate.
            String lastClick = (String) view.getTag(TagIds.clickTag);
            boolean duplicated = false;
            if (!TextUtils.isEmpty(lastClick)) {
                if (now - Long.valueOf(lastClick) < 500) {
                    duplicated = true;
                }
            }
            if (!duplicated) {
                view.setTag(TagIds.clickTag,String.valueOf(now));
            }
            return duplicated;
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return false;
    }

    public static boolean isDuplicateMenuItem(MenuItem menuItem){
        return isDuplicate(menuItem);
    }


    public static boolean isDuplicateDialog(Dialog dialog){
        return isDuplicate(dialog);
    }

    public static void clearExpired() {
        long now = SystemClock.elapsedRealtime();
        Iterator<Map.Entry<Integer,Long>> iterator = lastClickTimes.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<Integer,Long> entry = iterator.next();
            // Drops entries older than 5000 ms; the ConcurrentHashMap iterator allows removal
            // while other threads keep writing.
            if (now - entry.getValue() > 5000) {
                iterator.remove();
            }
        }
    }
}
