/*
 * Lists ticket edit sections through TicketEditSectionAdapter, using the same table colours as the
 * other ticket lists. It registers for OrderLifecycleEvent in onCreate, unregisters in onDestroy,
 * and refreshes the adapter on each event. Row taps are ignored.
 */
package com.pririra.oh.views;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.pririra.oh.activity.OrderTicketActivity;
import com.pririra.oh.adapters.TicketEditSectionAdapter;
import com.pririra.oh.event.EventDispatcher;
import com.pririra.oh.event.EventListener;
import com.pririra.oh.event.OrderLifecycleEvent;
import com.pririra.oh.utils.ColorUtils;

@Deprecated
public class OrderTicketEditFragment extends ListFragment implements EventListener {

    private TicketEditSectionAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        OrderTicketActivity activity = (OrderTicketActivity) getActivity();
        adapter = new TicketEditSectionAdapter(activity, getListView());
        setListAdapter(adapter);
        ColorDrawable sage = new ColorDrawable(ColorUtils.getTableLineColor());
        getListView().setDivider(sage);
        getListView().setDividerHeight(2);
        getListView().setBackgroundColor(ColorUtils.getBackGroundColor());
        getListView().setCacheColorHint(ColorUtils.getBackGroundColor());
    }

    /**
     * Left empty so that tapping a section row has no effect.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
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
