/*
 * Event that reports a failure. The action text names what was being attempted and the exception
 * holds the cause; both are stored as given.
 */
package com.pririra.oh.event;

public class ErrorEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;

    private String action;
    private Exception error;

    public ErrorEvent(Object source, String action, Exception error) {
        super(source);
        this.action = action;
        this.error = error;
    }

    public String getAction() {
        return action;
    }

    public Exception getError() {
        return error;
    }
}
