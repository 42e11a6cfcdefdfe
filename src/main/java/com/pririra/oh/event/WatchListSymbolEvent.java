/*
 * Event about one symbol in a watch list, carrying the action, the symbol and the list. The
 * constructor stores all three without checks, so any of them may be null.
 */
package com.pririra.oh.event;

import com.pririra.oh.model.WatchList;

public class WatchListSymbolEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;
 
    public enum Action { ADDED, SYMBOL }
    private String symbol;
    private Action action;
    private WatchList watchList;
    
    public WatchListSymbolEvent(Object source, Action action, String symbol, WatchList watchList) {
        super(source);
        this.symbol = symbol;
        this.action = action;
        this.watchList = watchList;
    }

    public WatchList getWatchList() {
        return watchList;
    }

    public String getSymbol() {
        return symbol;
    }
    
    public Action getAction() {
        return action;
    }
    
}
