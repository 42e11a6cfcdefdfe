/*
 * Shows orders in a list with a fixed header row and, on a tap, fetches that order's details
 * through OHService before opening OrderDetailsActivity with the result. onActivityCreated wires
 * the header, the OrdersAdapter and the list colors, and shares the adapter with the hosting
 * activity; both methods cast the host to OrdersActivity, so any other host throws
 * ClassCastException. onListItemClick builds an Order from the tapped row's cursor and keeps the
 * activity's wait indicator up until the service reports success or failure.
 */
package com.pririra.oh.views;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.pririra.oh.R;
import com.pririra.oh.activity.OrderDetailsActivity;
import com.pririra.oh.activity.OrdersActivity;
import com.pririra.oh.adapters.OrdersAdapter;
import com.pririra.oh.model.Order;
import com.pririra.oh.service.OHService;
import com.pririra.oh.service.ServiceBlock;
import com.pririra.oh.utils.ColorUtils;

public class OrdersFragment extends ListFragment  {

	private OrdersAdapter adapter;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final OrdersActivity ordActivity = (OrdersActivity) getActivity();
		
		// The header must be added before setListAdapter, because older Android versions reject
		// addHeaderView once an adapter is set.
		setupHeader();
		
		adapter = new OrdersAdapter(getActivity());
		// Starts the adapter's filter with no constraint; Filter work runs asynchronously, so the
		// list can still be empty right after setListAdapter.
		adapter.getFilter().filter((CharSequence) null);
		setListAdapter(adapter);
		ordActivity.setAdapter(adapter);
		
		final ColorDrawable sage = new ColorDrawable(ColorUtils.getTableLineColor());
		getListView().setDivider(sage);
		// setDivider resets the divider height to the drawable's intrinsic size, so the height has
		// to be set after it.
		getListView().setDividerHeight(2);
		getListView().setBackgroundColor(ColorUtils.getBackGroundColor());
		getListView().setCacheColorHint(ColorUtils.getBackGroundColor());
	}
	
	private void setupHeader() {
		final View view = getActivity().getLayoutInflater().inflate(R.layout.order_row_header, null, true);
		getListView().addHeaderView(view);
	}

	@Override
    public void onListItemClick(ListView l, View v, int at, long id) {
	    // row 0 is the header view
	    if(at != 0) {
			final OrdersActivity ordActivity = (OrdersActivity) getActivity();
			
		    // Adapter positions do not count the header, so list position 3 reads adapter item 2.
		    final Cursor cursor = (Cursor) adapter.getItem(at-1);
		    final Order order = Order.newOrder(cursor);
		    
		    try {
				ordActivity.showWait();
		    	OHService.getInstance().ordersDetails(order, new ServiceBlock<Order>() {
					@Override public void succeeded(Order rsp) {
						ordActivity.hideWait();
						rsp.copy(order);
	    				try {
	    	    			Intent intent = new Intent(v.getContext(), OrderDetailsActivity.class);
	    	    			final Bundle bundle = new Bundle();
	    	    			bundle.putSerializable("order", rsp);
	    	    			intent.putExtras(bundle);
	    	    			ordActivity.startActivity(intent);
	    				} catch(Exception e) {
	    					ordActivity.handleError(new RuntimeException("Failed to show order details",e));
	    				}
					}
					
					@Override public void failed(Exception e) {
						ordActivity.hideWait();
						ordActivity.handleError(e);
					}
				});
		    } catch (Exception e) {
				ordActivity.hideWait();
    			ordActivity.handleError(e);
			}
	
	    }
    }

}
