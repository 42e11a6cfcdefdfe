/*
 * Common base for the app's events; it adds nothing to EventObject beyond the source.
 */
package com.pririra.oh.event;

import java.util.EventObject;

public class BaseEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public BaseEvent(Object source) {
        super(source);
    }
}
