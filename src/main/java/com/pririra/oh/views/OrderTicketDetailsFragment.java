/*
 * Shows the legs of the shared default order as a list, sorted by the legs' natural order, with
 * each leg rendered through OrderTicketDetailsAdapter. The same adapter is handed to the hosting
 * OrderTicketActivity and to the list. The fragment listens for OrderLifecycleEvent from creation
 * to destruction and redraws the list on every such event. Tapping a leg row opens the leg editor
 * through the row's TicketLegView tag.
 */
package com.pririra.oh.views;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.activity.OrderTicketActivity;
import com.pririra.oh.adapters.OrderTicketDetailsAdapter;
import com.pririra.oh.event.EventDispatcher;
import com.pririra.oh.event.EventListener;
import com.pririra.oh.event.OrderLifecycleEvent;
import com.pririra.oh.model.OrderCreateRequest;
import com.pririra.oh.utils.ColorUtils;

import java.util.Collections;

public class OrderTicketDetailsFragment extends ListFragment implements EventListener {

    private OrderTicketDetailsAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast means this fragment can only be hosted by OrderTicketActivity.
        OrderTicketActivity activity = (OrderTicketActivity) getActivity();
        OrderCreateRequest request = ApplicationDelegate.getInstance().getDefaultOrder();
        // Sorts the shared leg list in place, so the new order persists in the default order and
        // the click handler's positions match it.
        Collections.sort(request.getLegs());
        // The adapter wraps the same list object, so changes made to the legs elsewhere show up
        // after notifyDataSetChanged.
        adapter = new OrderTicketDetailsAdapter(activity, getListView(), request.getLegs(), false);
        activity.setAdapter(adapter);
        setListAdapter(adapter);

        // Divider and background colours come from ColorUtils, and the cache colour hint matches
        // the background so rows keep the same colour while scrolling.
        ColorDrawable sage = new ColorDrawable(ColorUtils.getTableLineColor());
        getListView().setDivider(sage);
        getListView().setDividerHeight(2);
        getListView().setBackgroundColor(ColorUtils.getBackGroundColor());
        getListView().setCacheColorHint(ColorUtils.getBackGroundColor());
    }

    /**
     * A tap on a leg row opens that leg in EditTicketLegActivity; legs of a modify request cannot
     * be opened.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        OrderCreateRequest request = ApplicationDelegate.getInstance().getDefaultOrder();
        // Rows that are not legs are ignored, and the row position is used directly as the index
        // into the legs list.
        if (adapter.isLegPosition(position) && !request.isModifyRequest()) {
            ((TicketLegView) view.getTag()).buildEditLegActivity(request.getLegs().get(position), getActivity(), view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventDispatcher.getInstance().registerListener(
                OrderLifecycleEvent.class.getSimpleName(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().unregisterListener(
                OrderLifecycleEvent.class.getSimpleName(), this);
    }

    @Override
    public void eventReceived(String kind, Object arg) {
        adapter.notifyDataSetChanged();
    }
}
