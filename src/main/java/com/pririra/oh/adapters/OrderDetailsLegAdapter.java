/*
 * Shows the legs of an order, one order_details_row each, configured through an
 * OrderDetailsLegView holder that is created with each new row and kept in its tag.
 */
package com.pririra.oh.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pririra.oh.R;
import com.pririra.oh.model.OrderLeg;
import com.pririra.oh.views.OrderDetailsLegView;

import java.util.List;

public class OrderDetailsLegAdapter extends ArrayAdapter<OrderLeg> {

    private Activity activity;
    private List<OrderLeg> legs;

    public OrderDetailsLegAdapter(Activity activity, List<OrderLeg> legs) {
        // The list layout given to the superclass is not used by getView, which inflates its own
        // row.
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
        OrderDetailsLegView holder;

        if (rowView == null) {
            rowView = (View)activity.getLayoutInflater().inflate(R.layout.order_details_row, null, true);
            holder = new OrderDetailsLegView(rowView);
            rowView.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so only configure runs again.
            holder = (OrderDetailsLegView)rowView.getTag();
        }

        if (this.legs != null && this.legs.size() >= position - 1) {
            OrderLeg leg = this.legs.get(position);
            holder.configure(leg);
        }
        return rowView;
    }
}
