/*
 * Lists the legs of the shared default order through TicketLegsAdapter, in their current list
 * order. Tapping a row opens EditTicketLegActivity for that leg, unless the default order is a
 * modify request.
 */
package com.pririra.oh.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.activity.EditTicketLegActivity;
import com.pririra.oh.adapters.TicketLegsAdapter;
import com.pririra.oh.model.OrderCreateRequest;

@Deprecated
public class OrderTicketLegsFragment extends ListFragment {

    private TicketLegsAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        OrderCreateRequest request = ApplicationDelegate.getInstance().getDefaultOrder();
        // The adapter is given the default order's own leg list, not a copy.
        adapter = new TicketLegsAdapter(getActivity(), request.getLegs(), false);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        OrderCreateRequest request = ApplicationDelegate.getInstance().getDefaultOrder();
        // Legs of a modify request cannot be edited, so taps are ignored then.
        if (!request.isModifyRequest()) {
            Intent intent = new Intent(view.getContext(), EditTicketLegActivity.class);
            Bundle bundle = new Bundle();
            // The row position is used as the leg index, and only the leg's security key is
            // passed, under the "securityKey" extra.
            bundle.putSerializable("securityKey", request.getLegs().get(position)
                    .getSecurityKey());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
