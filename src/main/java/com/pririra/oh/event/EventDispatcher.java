/*
 * Process-wide registry that maps an event kind string to its listeners. fireEvent copies the
 * listeners for that kind while holding the lock, then posts one Runnable that calls them in
 * registration order. Delivery therefore happens later on the handler's thread, and fireEvent
 * returns first.
 */
package com.pririra.oh.event;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    /**
     * Created when the class is initialized, so it uses the Looper of the thread that first
     * touches the class; every delivery runs on that thread.
     */
    private static Handler handler = new Handler();

    private Map<String, List<EventListener>> listeners = new HashMap<String, List<EventListener>>();

    private EventDispatcher() {

    }

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Fire event with a kind to the listeners registered for that kind.
     * 
     * @param kind
     * @param event
     */
    public synchronized void fireEvent(final String kind, final BaseEvent event) {
        List<EventListener> list = listeners.get(kind);
        if (list == null || list.size() == 0) {
            return;
        }
        // Copied so that registrations or removals after this call do not change who receives this
        // event.
        final List<EventListener> copyList = new ArrayList<EventListener>(list);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : copyList) {
                    l.eventReceived(kind, event);
                }
            }
        });
    }

    public synchronized void registerListener(String kind, EventListener l) {
        List<EventListener> list = listeners.get(kind);
        if (list == null) {
            list = new ArrayList<EventListener>();
            listeners.put(kind, list);
        }
        // An equal listener is added only once, so it is called once per event.
        if (!list.contains(l)) {
            list.add(l);
        }
    }

    public synchronized void unregisterListener(String kind, EventListener l) {
        List<EventListener> list = listeners.get(kind);
        if (list != null) {
            list.remove(l);
        }
    }

    public synchronized void unregisterListenerFromAll(EventListener listener) {
        for (List<EventListener> list : listeners.values()) {
            list.remove(listener);
        }
    }
}
