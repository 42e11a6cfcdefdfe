/*
 * Holds a watch list whose id, name and item count are filled first; its items are attached
 * afterwards with setWatchItems, and lookups search only that attached list.
 */
package com.pririra.oh.model;

import java.util.List;

/**
 * A named watch list. The parsers fill id, name and numWatchItems; the items are attached later.
 */
public class WatchList {
    private long id;
    private String name;
    private int numWatchItems;
    private List<WatchItem> watchItems;

    public WatchList() {
    }

    public WatchList(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public int getNumWatchItems() { return numWatchItems; }
    public List<WatchItem> getWatchItems() { return watchItems; }
    public void setWatchItems(List<WatchItem> watchItems) { this.watchItems = watchItems; }

    /** The item with that symbol, or null. */
    public WatchItem lookupWatchItem(String symbol) {
        // Until items are attached the list is null, so the lookup returns null instead of
        // failing.
        if (watchItems != null) {
            for (WatchItem item : watchItems) {
                // Items with a null symbol are skipped, a null argument matches nothing, and when
                // two items share a symbol the first one wins.
                if (item.getSymbol() != null && item.getSymbol().equals(symbol)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "WatchList [id=" + id + ", name=" + name + ", numWatchItems=" + numWatchItems + ", watchItems=" + watchItems + "]";
    }
}
