/*
 * Presents two adapters as one list: the ticket legs first, then the rows of the edit section.
 * Positions below the leg count go to the legs adapter and the rest go to the section adapter
 * after subtracting that count. An observer on both turns their changes into notifications of this
 * adapter.
 */
package com.pririra.oh.adapters;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pririra.oh.model.OrderCreateLeg;

import java.util.List;

public class OrderTicketDetailsAdapter extends BaseAdapter {
    private static final String TAG = OrderTicketDetailsAdapter.class.getSimpleName();

    private final TicketEditSectionAdapter typesAdapter;
    private final TicketLegsAdapter legsAdapter;
    /**
     * Registered on both child adapters in the constructor, so a change in either one redraws the
     * combined list.
     */
    private final DataSetObserver m_dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public OrderTicketDetailsAdapter(Activity activity, ListView listview, List<OrderCreateLeg> legs, boolean edit) {
        typesAdapter = new TicketEditSectionAdapter(activity, listview);
        typesAdapter.registerDataSetObserver(m_dataSetObserver);
        legsAdapter = new TicketLegsAdapter(activity, legs, edit);
        legsAdapter.registerDataSetObserver(m_dataSetObserver);
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        if (isEmpty() == false) {
            if (position < getLegsCount()) {
                item = legsAdapter.getItem(position);
            } else {
                // Shifts into the section adapter's range: with 2 legs and 3 section rows,
                // position 3 maps to section index 1; positions past the end give null.
                int i = (position - getLegsCount());
                if (i < getTypesCount()) {
                    item = typesAdapter.getItem(i);
                }
            }
        }
        return item;
    }

    @Override
    public int getCount() {
        return getLegsCount() + getTypesCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep a recycled leg row from being passed to the section adapter, and the
        // reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isLegPosition(position) ? 0 : 1;
    }

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        if (isLegPosition(position)) {
            rowView = legsAdapter.getView(position, convertView, parent);
        } else {
            int i = position - getLegsCount();
            rowView = typesAdapter.getView(i, convertView, parent);
        }
        return rowView;
    }

    @Override
    public synchronized void notifyDataSetInvalidated() {
        typesAdapter.notifyDataSetChanged();
        legsAdapter.notifyDataSetChanged();
    }

    public void updateLegRows() {
        legsAdapter.updateRows();
    }

    public int getLegsCount() {
        return legsAdapter.getCount();
    }

    public int getTypesCount() {
        return typesAdapter.getCount();
    }

    public boolean isLegPosition(int position) {
        return position < getLegsCount();
    }
}
