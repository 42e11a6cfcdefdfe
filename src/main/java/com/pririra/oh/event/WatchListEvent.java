/*
 * Event that carries a single WatchList, stored as given and returned unchanged by getWatchList.
 */
package com.pririra.oh.event;

import com.pririra.oh.model.WatchList;

public class WatchListEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;
    WatchList watchList;
    public WatchListEvent(Object source, WatchList watchList) {
        super(source);
        this.watchList = watchList;
    }
    
    public WatchList getWatchList() {
        return watchList;
    }
}
