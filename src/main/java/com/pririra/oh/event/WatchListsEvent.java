/*
 * Event that carries the full set of watch lists. The list reference is stored as passed, not
 * copied.
 */
package com.pririra.oh.event;

import com.pririra.oh.model.WatchList;

import java.util.List;

public class WatchListsEvent extends BaseEvent {
    private static final long serialVersionUID = 1L;
    private List<WatchList> watchLists;

    public WatchListsEvent(Object source, List<WatchList> watchLists) {
        super(source);
        this.watchLists = watchLists;
    }
    public List<WatchList> getWatchLists() {
        return watchLists;
    }

}
