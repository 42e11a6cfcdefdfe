/*
 * Final review of the shared default order ticket before it is placed, shown with an account
 * margin. The margin comes from the "margin" extra, or else from the last margin the app stored.
 * Placing sends the order; on success the default order is reset and a confirmation screen opens
 * with the response. The preview action simply closes this screen. A broadcast receiver closes the
 * screen whenever the ticket changes and no longer has legs.
 */
package com.pririra.oh.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.util.Log;
import android.view.View;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.adapters.TicketPreviewLegsAdapter;
import com.pririra.oh.event.OrderTicketEvent;
import com.pririra.oh.event.QuotesEvent;
import com.pririra.oh.model.AccountMargin;
import com.pririra.oh.model.OrderCreateRequest;
import com.pririra.oh.model.OrderCreateResponse;
import com.pririra.oh.service.OHService;
import com.pririra.oh.views.OrderPreviewView;

public class OrderPreviewActivity extends BaseActivity {

	private static final String TAG = OrderPreviewActivity.class.getSimpleName();

	private OrderPreviewView orderPreviewView;
	private AccountMargin margin;
	
	static final int PLACE_MENU_ID = 210; 
	static final int PREVIEW_MENU_ID = 210;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy. It finishes this screen once the
	 * default order has no legs, whatever the broadcast's contents.
	 */
	private BroadcastReceiver finalizer = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			OrderCreateRequest request = ApplicationDelegate.getInstance().getDefaultOrder();
			if (!request.hasLegs()) OrderPreviewActivity.this.finish();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean ret = false;
		if(item.getItemId() == PREVIEW_MENU_ID){
			previewOrder();
			ret = true;
		} else if(item.getItemId() == PLACE_MENU_ID){
			placeOrder();
			ret = true;
		}
		return ret;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_preview);
		
		// The extras bundle may be absent, so it is checked before the margin is read.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			margin = (AccountMargin)bundle.getSerializable("margin");			
		}
		
		if (margin == null) {
			margin = ApplicationDelegate.getInstance().getLastAccountMargin();
		}
		
		if (margin == null) {
			Log.i(TAG, "Account margin not found");
			finish();
		}
		
		orderPreviewView = new OrderPreviewView(this, margin);
		
		addActionHandlers();
		
		IntentFilter finalizerIntentFilter = new IntentFilter();
		// The action string is the event class's simple name, the same name passed to
		// listenForEvents below.
		finalizerIntentFilter.addAction(OrderTicketEvent.class.getSimpleName());
		registerReceiver(finalizer, finalizerIntentFilter);

		listenForEvents(QuotesEvent.class.getSimpleName(),OrderTicketEvent.class.getSimpleName());
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before super so no broadcast reaches a screen being torn
		// down.
		unregisterReceiver(finalizer);
		super.onDestroy();
	}

	private void addActionHandlers() {
		orderPreviewView.getPlaceB().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				placeOrder();
			}
		});
		orderPreviewView.getPreviewB().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				previewOrder();
			}
		});
	}

	/**
	 * Closing this screen returns to the screen that opened it.
	 */
	private void previewOrder() {
		finish();
	}
	
	/**
	 * createOrder receives only the callback; the wait is hidden on success, on failure, and when
	 * the call throws.
	 */
	private void placeOrder() {
		try {
			showWait();
			OHService.getInstance().createOrder(new ActivityServiceBlock<OrderCreateResponse>(OrderPreviewActivity.this) {

				@Override
				public void onSucceeded(OrderCreateResponse r) {
					OrderPreviewActivity.this.hideWait();
					
					// The reset happens before the confirmation opens. This screen is not finished
					// here.
					ApplicationDelegate.getInstance().resetDefaultOrder();
					Intent i = new Intent(OrderPreviewActivity.this, OrderConfirmationActvity.class);
					Bundle b = new Bundle();
					b.putSerializable("response", r);
					i.putExtras(b);
					startActivity(i);
				}

				@Override
				public void onFailed(Exception e) {
					OrderPreviewActivity.this.hideWait();
					handleError(e);
				}
			});
		} catch (Exception e) {
			hideWait();
			handleError(e);
		}
	}
	

	public static class OrderPreviewFragment extends ListFragment {

		private TicketPreviewLegsAdapter adapter;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The legs are read once, when the fragment's activity is created.
			OrderCreateRequest request = ApplicationDelegate.getInstance().getDefaultOrder();
			adapter = new TicketPreviewLegsAdapter(getActivity(), request.getLegs());
			setListAdapter(adapter);
			getListView().setDivider(null);
		}

	}
	
	
}
