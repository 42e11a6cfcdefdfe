/*
 * Shows the legs of the application's default order as list rows, each backed by a TicketLegView
 * kept in the row's tag. getCount and getView read the legs from ApplicationDelegate's default
 * order on each call, not from the list given to the constructor. getView records in rowMap which
 * view now shows which position, so updateRows can refill the visible rows in place; both notify
 * methods empty that map before the list redraws, and getView fills it again.
 */
package com.pririra.oh.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.model.OrderCreateLeg;
import com.pririra.oh.model.OrderCreateRequest;
import com.pririra.oh.views.TicketLegView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TicketLegsAdapter extends ArrayAdapter<OrderCreateLeg> {
    private Activity activity;
    private boolean edit;
    /**
     * Maps an adapter position to the TicketLegView now showing it; only rows drawn by getView
     * since the last notify call appear here.
     */
    private final HashMap<Integer, TicketLegView> rowMap = new HashMap<Integer, TicketLegView>();

    public TicketLegsAdapter(Activity activity, List<OrderCreateLeg> legs, boolean edit) {
        super(activity, android.R.layout.simple_list_item_1, legs);
        this.activity = activity;
        this.edit = edit;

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
    public int getCount() {
        // The row count always follows the legs of the current default order
        OrderCreateRequest order = ApplicationDelegate.getInstance().getDefaultOrder();
        return order.getLegs().size();
    }


    /**
     * Reconfigures every recorded row from the leg at its key in the default order, without going
     * through a full list redraw.
     */
    public void updateRows() {
        OrderCreateRequest order = ApplicationDelegate.getInstance().getDefaultOrder();
        Iterator<Map.Entry<Integer, TicketLegView>> iterator = rowMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, TicketLegView> next = iterator.next();
            OrderCreateLeg item = order.getLegs().get(next.getKey());
            next.getValue().configure(item, activity);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The map is emptied because the redraw that follows calls getView for each visible
        // position and rebuilds it.
        rowMap.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        rowMap.clear();
        super.notifyDataSetInvalidated();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        TicketLegView view = null;
        // A row is inflated only when no recycled view is supplied; its TicketLegView, built with
        // the edit flag, rides in the tag so later recycles reuse it.
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.order_ticket_leg, null, true);
            view = new TicketLegView(rowView, edit);
            rowView.setTag(view);
        } else {
            view = (TicketLegView) rowView.getTag();
        }
        OrderCreateRequest order = ApplicationDelegate.getInstance().getDefaultOrder();
        if (order.hasLegs() && order.getLegs().size() >= position - 1) {
            // A recycled row leaves the entry of its former position.
            rowMap.values().remove(view);
            rowMap.put(position, view);
            OrderCreateLeg item = order.getLegs().get(position);
            view.configure(item, activity);
        }

        return rowView;
    }
}
