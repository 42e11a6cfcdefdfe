/*
 * Single callback that EventDispatcher uses, passing the kind string and the fired event.
 */
package com.pririra.oh.event;

public interface EventListener {
    void eventReceived(String kind, Object event );
}
