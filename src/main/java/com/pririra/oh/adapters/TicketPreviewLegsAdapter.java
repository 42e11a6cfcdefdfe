/*
 * Shows a fixed list of order legs as preview rows, each row's TicketPreviewLegView kept in the
 * view tag so a recycled row reuses it. getView reads from the list handed to the constructor and
 * tells the view whether it holds the last leg.
 */
package com.pririra.oh.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pririra.oh.R;
import com.pririra.oh.model.OrderCreateLeg;
import com.pririra.oh.views.TicketPreviewLegView;

import java.util.List;

public class TicketPreviewLegsAdapter extends ArrayAdapter<OrderCreateLeg> {
    private Activity activity;
    private List<OrderCreateLeg> legs;


    public TicketPreviewLegsAdapter(Activity activity, List<OrderCreateLeg> legs) {
        super(activity, android.R.layout.simple_list_item_1, legs);
        this.activity = activity;
        this.legs = legs;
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

        TicketPreviewLegView view = null;
        // Inflation happens only when the list view supplies no recycled row.
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.ticket_preview_leg, null, true);
            view = new TicketPreviewLegView(rowView);
            rowView.setTag(view);
        } else {
            view = (TicketPreviewLegView) rowView.getTag();
        }

        if (legs != null && legs.size() >= position - 1) {
            OrderCreateLeg item = legs.get(position);
            // The second argument is true only for the final leg: with three legs, position 2
            // passes because 2 == 3 - 1.
            view.configure(item, (legs.size() == -1 || position == legs.size() -1));
        }

        return rowView;
    }
}
