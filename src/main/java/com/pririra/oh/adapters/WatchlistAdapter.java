/*
 * Shows a watchlist as rows of WatchlistItemView, keeping its own list instead of ArrayAdapter's
 * storage. getCount, getItem and getView all read the watchitems field, which setWatchitems
 * replaces, so the rows reflect whatever list was last set.
 */
package com.pririra.oh.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pririra.oh.R;
import com.pririra.oh.model.WatchItem;
import com.pririra.oh.views.WatchlistItemView;

import java.util.List;

public class WatchlistAdapter extends ArrayAdapter<WatchItem> {
    private static final String TAG = WatchlistAdapter.class.getSimpleName();

    private Activity activity;
    /**
     * Stays null until setWatchitems is called; while null the adapter reports zero rows and
     * getItem returns null.
     */
    private List<WatchItem> watchitems;

    public WatchlistAdapter(Activity activity) {
        // No list goes to the superclass, so its internal array stays empty and the overrides
        // below answer every count and item query.
        super(activity, R.layout.watchitem_row);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return watchitems != null ? watchitems.size() : 0;
    }

    @Override
    public WatchItem getItem(int position) {
        return watchitems != null ? watchitems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids follow list order rather than the items
        // themselves.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        WatchlistItemView view = null;
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.watchitem_row, null, true);
            view = new WatchlistItemView(rowView);
            rowView.setTag(view);
        } else {
            view = (WatchlistItemView) rowView.getTag();
        }

            if (watchitems != null && watchitems.size() >= position - 1) {
                WatchItem item = watchitems.get(position);
                view.configure(item);
            }

        return rowView;
    }

    public List<WatchItem> getWatchitems() {
        return watchitems;
    }

    /**
     * Only swaps the reference; the list view redraws once the caller calls notifyDataSetChanged.
     */
    public void setWatchitems(List<WatchItem> watchitems) {
        this.watchitems = watchitems;
    }
}
