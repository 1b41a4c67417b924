/*
 * Maps each event id to an ArrayList of listeners, creating the list on the first add and skipping
 * a listener already present by equals. removeListener strips the listener from every list but
 * keeps emptied lists, which EventBus treats as having no listeners. The shown EventBus calls all
 * three methods only under its lock.
 */
package app.event2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ListenerMap {

    public HashMap<Object, ArrayList<Object>> listenersByEvent = new HashMap(8);

    public ArrayList<Object> getListeners(Object eventId) {
        return this.listenersByEvent.get(eventId);
    }

    public void add(Object eventId, Object listener) {
        ArrayList listeners = this.listenersByEvent.get(eventId);
        if (listeners == null) {
            listeners = new ArrayList();
            this.listenersByEvent.put(eventId, listeners);
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

    }

    public void removeListener(Object listener) {
        Iterator iterator = this.listenersByEvent.values().iterator();

        while (iterator.hasNext()) {
            ArrayList listeners = (ArrayList) iterator.next();
            listeners.remove(listener);
        }

    }
}
