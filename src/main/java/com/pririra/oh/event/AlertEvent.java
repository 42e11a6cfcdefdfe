/*
 * Event that carries one alert text. The text is stored as given, null included, and is returned
 * by getAlert and embedded in toString.
 */
package com.pririra.oh.event;

public class AlertEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;
    String alert;
    
    public AlertEvent(Object source, String alert) {
        super(source);
        this.alert = alert;
        
    }
    
    public String getAlert() {
        return alert;
    }
    
    @Override
    public String toString() {
        return "AccountsEvent [accounts=" + alert + "]";
    }
}
