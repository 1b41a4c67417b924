/*
 * Decides which dialog is up. A priority -1 request takes the single global slot current and
 * replaces the previous one. Other requests live in entries, keyed by activity class name, so each
 * class has at most one page request. A priority 400 request first dismisses page requests up to
 * 300 and sets blocked, which makes every show fail until a 400 request is dismissed.
 * DialogCallback.canShow is read as whether a dialog is already showing.
 */
package app.meldelor;

import android.app.Activity;

import androidx.collection.ArrayMap;

import java.util.ArrayList;

public class DialogManager {
     /**
      * Keyed by keyOf(activity); enqueue overwrites any older request under the same key.
      */
     public volatile ArrayMap<String, DialogRequest> entries = new ArrayMap<>();
    public volatile DialogRequest current;
    /**
     * Set when a priority 400 request is enqueued, and cleared only when dismissEntry handles a
     * 400 request.
     */
    public volatile boolean blocked;

    public volatile static DialogManager instance;
    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }
    public class DialogRequest {
        public final int priority;
         public final DialogCallback dialog;
        public DialogRequest(DialogCallback dialog, int priority) {
            this.dialog = dialog;
            this.priority = priority;
        }
         public final DialogCallback getDialog(){
             return dialog;
         }
         public final boolean isFor(DialogCallback d){
             // Identity comparison, so only the exact callback that was queued matches.
             return dialog == d;
         }
     }

    public interface DialogCallback {
        void dismiss(int code);
         boolean canShow();
        void onShown(String key);
        Activity getActivity();
    }
    /**
     * Replaces that enum constant's options; dialogs built later read the new values, while
     * existing ones keep theirs.
     */
    public  DialogManager withOptions(DialogType dialogType ,DialogOptions dialogOptions) {
        dialogType.setOptions(dialogOptions);
          return this;
    }
    /**
     * Looks for d under key first, then in the global slot, and returns whether it was found. A
     * found request is dismissed with code only if it is still showing.
     */
    public synchronized boolean removeDialog(String key, DialogCallback d, int code) {
        DialogRequest matched = entries.get(key);
        boolean removed = isSameEntry(matched, d);
        if (removed) {
            entries.remove(key);
            dismissEntry(key, matched, code);
        }
         if (!removed) {
            DialogRequest before = current;
            boolean matches = isCurrent(d);
            if (matches) {
                  current = null;
                  dismissCurrent(before, code);
            }
            removed = matches;
        }
        return removed;
    }

    // ========================
    // ✅ 入队
    // ========================
    public synchronized boolean show(DialogCallback d, int priority) {
        // While an exclusive request is up, every call is refused.
        if (blocked) return false;
    //全局
        if (priority == -1) {
            // The old global request is dismissed with code 1. true is returned even if setCurrent
            // skips a callback that is already showing.
            DialogRequest old = current;
            boolean needDismiss = old != null;
            if (needDismiss)
                dismissCurrent(old, 1);

            setCurrent(new DialogRequest(d, priority));

            return true;
        }

        //独占：先清掉低优先级的页面弹窗
        if (priority == 400) {
            // Exclusive requests still need a live activity. Page requests of priority 300 or
            // lower are dismissed before this one is stored.
            Activity act = d.getActivity();
            boolean valid = act != null && !act.isFinishing() && !act.isDestroyed();
            if (!valid)
                return false;

            dismissUpToPriority(300, 1);
            enqueue(keyOf(act), new DialogRequest(d, priority));
            return true;
        }

        //页面
        Activity act = d.getActivity();
        boolean alive = act != null && !act.isFinishing() && !act.isDestroyed();
        if (!alive)
            return false;

        String key = keyOf(act);
        DialogRequest exist = entries.get(key);
        boolean occupied = exist != null;

        // A stored dialog that is no longer showing is simply overwritten. A showing one is
        // replaced by a different dialog only at equal or higher priority: existing 200 against
        // new 300 replaces it, while new 100 returns false. The same dialog shown again returns
        // true with no change.
        if (occupied) {
            DialogCallback existDialog = exist.getDialog();
            boolean shown = !existDialog.canShow();
            boolean canShow = shown;
            if (canShow)
                enqueue(key, new DialogRequest(d, priority));
            else {
                boolean differentDialog = existDialog != d;
                boolean directCallback = exist.priority <= priority;
                if (differentDialog && directCallback) {
                    dismissEntry(key, exist, 1);
                    enqueue(key, new DialogRequest(d, priority));
                } else if (differentDialog) {
                    return false;
                }
            }
        } else
            enqueue(key, new DialogRequest(d, priority));

        return true;
    }

     /**
      * Dismisses with code 4 the page request for act's class, and the global request if it
      * belongs to act.
      */
     public synchronized void dismissFor(Activity act) {
        if (act == null)
            return;
        String key = keyOf(act);

        //页面优先
        DialogRequest req = entries.get(key);
        if (req != null)
            dismissEntry(key, req, 4);

        //全局优先
        if (current != null && act == current.getDialog().getActivity())
            dismissCurrent(current, 4);
    }

    public synchronized void dismissUpToPriority(int upperPriority, int code) {
         // Iterates over a copy of the keys, because dismissEntry removes entries inside the loop.
         for (String key : new ArrayList<>(entries.keySet())) {
             DialogRequest d = entries.get(key);
             if (d == null || d.priority > upperPriority)
                 continue;
             dismissEntry(key, d, 4);
         }

        if (current != null && current.priority <= upperPriority)
            dismissCurrent(current, 4);
    }

    /**
     * Every request at or below upperPriority is dismissed with code 4.
     */
    public synchronized void dismissWithPriority(int upperPriority) {
          for (String key : new ArrayList<>(entries.keySet())) {
              DialogRequest d = entries.get(key);
              if (d == null || d.priority > upperPriority)
                  continue;

              dismissEntry(key, d, 4);
          }

        if (current != null && current.priority <= upperPriority)
            dismissCurrent(current, 4);

    }
     /**
      * The class name, so two instances of one activity class share a slot; a null activity maps
      * to an empty key.
      */
     public final String keyOf(Activity act) {
        return act != null ? act.getClass().getName() : "";
    }

    /**
     * Calls dismiss only if the dialog is showing, then removes the entry only if the map still
     * holds req, so a newer request under the key survives. Returns whether dismiss was called.
     */
    public final boolean dismissEntry(String key, DialogRequest req, int code) {
        DialogCallback d = req.getDialog();
        boolean shown = d != null && d.canShow();
        if (shown)
            d.dismiss(code);

        boolean storedSame = req == (DialogRequest) entries.get(key);
        if (storedSame)
            entries.remove(key);

        if (req.priority == 400)
            blocked = false;

        return shown;
    }

    public final boolean dismissCurrent(DialogRequest req, int code) {
        DialogCallback d = req.getDialog();
        boolean shown = d != null && d.canShow();
        if (shown)
            d.dismiss(code);

        // Clears the global slot only if it still holds req.
        boolean samePointer = req == current;
        if (samePointer)
            current = null;

        return shown;
    }

    public final void enqueue(String key, DialogRequest r) {
        DialogCallback cb = r.getDialog();
        if (cb == null)
            return;

        // Skipped when the callback is already showing. The request is stored before onShown, so a
        // close triggered inside onShown can find and remove it.
        boolean alreadyShown = cb.canShow();
        if (alreadyShown)
            return;

        entries.put(key, r);
        cb.onShown(key);
        if (r.priority == 400) {
            blocked = true;
        }
    }
    public final void setCurrent(DialogRequest r) {
              DialogCallback cb = r.getDialog();
              if (cb == null)
                  return;
              // Takes the slot only when the callback is not already showing, and passes a null
              // key to onShown.
              boolean canShow = !cb.canShow();
            if (canShow) {
                current = r;
                cb.onShown(null);
            }
    }

    public final boolean isSameEntry(DialogRequest stored, DialogCallback target) {
        return stored != null && stored.isFor(target);
    }

    public final boolean isCurrent(DialogCallback target) {
        return current != null && current.isFor(target);
    }
}
