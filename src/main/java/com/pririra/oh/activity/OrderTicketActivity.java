/*
 * Shows the shared default order held by ApplicationDelegate as an editable ticket and keeps it
 * current while the screen is open. Incoming quote and option-chain events write fresh prices into
 * the order and its matching legs, then refresh the details adapter, which setAdapter has to
 * supply before any event or onResume arrives. A broadcast receiver and the order-ticket event
 * handler each react when the order runs out of legs. The action button fetches account margin and
 * carries it to the preview screen, while clearing from the button or the menu resets the shared
 * order.
 */
package com.pririra.oh.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.View;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.adapters.OrderTicketDetailsAdapter;
import com.pririra.oh.event.AccountSelectionEvent;
import com.pririra.oh.event.OptionChainsEvent;
import com.pririra.oh.event.OrderTicketEvent;
import com.pririra.oh.event.OrderTicketPriceEvent;
import com.pririra.oh.event.QuotesEvent;
import com.pririra.oh.model.AccountMargin;
import com.pririra.oh.model.OptionChain;
import com.pririra.oh.model.OptionChainQuote;
import com.pririra.oh.model.OrderCreateLeg;
import com.pririra.oh.model.OrderCreateRequest;
import com.pririra.oh.service.OHService;
import com.pririra.oh.utils.ErrorUtils;
import com.pririra.oh.views.OrderTicketView;

import java.util.Iterator;

public class OrderTicketActivity extends BaseActivity {

	private static final String TAG = QuoteActivity.class.getSimpleName();
    /**
     * Menu item id that onOptionsItemSelected checks in order to reset the ticket.
     */
    private static final int CLEAR_MENU_ID = 400;

    private OrderTicketView orderTicketView;
	private OrderTicketDetailsAdapter adapter;
	
	/**
	 * Closes this screen when an OrderTicketEvent broadcast arrives and the shared default order
	 * has no legs left; registered in onCreate and unregistered in onDestroy, so it lives exactly
	 * as long as the activity.
	 */
	private BroadcastReceiver finalizer = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			OrderCreateRequest orderCreateRequest = ApplicationDelegate.getInstance().getDefaultOrder();
			if(!orderCreateRequest.hasLegs()) {
				finish();
			}			
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(1, CLEAR_MENU_ID, 0, R.string.clear_ticket).setIcon(R.drawable.ic_menu_delete);
		// onOptionsItemSelected returns false for these id-less entries, so the platform then
		// starts the intent attached to each one.
		menu.add("Add Stock").setIcon(R.drawable.ic_menu_quote).setIntent(new Intent(this, QuoteActivity.class));
		menu.add("Add Option").setIcon(R.drawable.ic_menu_chain_get).setIntent(new Intent(this, OptionChainActivity.class));

		return true;
	}  
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean handled = false;
		// Unlike the clear button, the menu path resets the shared order directly, without going
		// through the clear prompt.
		if(item.getItemId() == CLEAR_MENU_ID) {
			ApplicationDelegate.getInstance().resetDefaultOrder();
			handled = true;
		}
		return handled;
	}  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.order_ticket);	
		orderTicketView = new OrderTicketView(this);
		
		IntentFilter finalizerIntentFilter = new IntentFilter();
		// The action is the event class's simple name, the same string that is also passed to
		// listenForEvents below.
		finalizerIntentFilter.addAction(OrderTicketEvent.class.getSimpleName());
		registerReceiver(finalizer, finalizerIntentFilter);
		
		listenForEvents(QuotesEvent.class.getSimpleName(), OptionChainsEvent.class.getSimpleName(),
				OrderTicketEvent.class.getSimpleName(), OrderTicketPriceEvent.class.getSimpleName(),
				AccountSelectionEvent.class.getSimpleName());
		
		orderTicketView.getActionB().setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(final View v) {
				try {	
					showWait();
					// Margin is fetched before the preview opens so that it can travel as a
					// serializable extra under "margin"; the wait indicator is hidden on success,
					// on callback failure and on a synchronous throw.
					OHService.getInstance().accountMargin(new ActivityServiceBlock<AccountMargin>(OrderTicketActivity.this) {
						@Override
						public void onSucceeded(AccountMargin margin) {
							hideWait();
							Intent intent = new Intent(v.getContext(), OrderPreviewActivity.class);
							Bundle extras = new Bundle();
							extras.putSerializable("margin", margin);
							intent.putExtras(extras);
							startActivity(intent);
						}
						@Override
						public void onFailed(Exception e) {
							hideWait();
							handleError(e);
						}					
					});
				} catch (Exception e) {
					hideWait();
					handleError(e);
				}
			}
		});
		
		orderTicketView.getClearB().setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The reset is handed to the clear prompt as a callback rather than run here.
				ErrorUtils.promptTicketClear(OrderTicketActivity.this, new Runnable() {					
					@Override
					public void run() {
						ApplicationDelegate.getInstance().resetDefaultOrder();
					}
				});
			}
		}); 

	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(finalizer);
		super.onDestroy();
	}
	
	@Override
	public void onOptionChainsEvent(OptionChainsEvent event) {
		OrderCreateRequest orderCreateRequest = ApplicationDelegate.getInstance().getDefaultOrder();
		OptionChain chain = event.getOptionChain();
		if(chain.getSymbol().equals(orderCreateRequest.getSymbol())) {
			Iterator<OptionChainQuote> iterator = chain.getOptionQuotes().iterator();
			while(iterator.hasNext()) {
				OptionChainQuote q = iterator.next();
				// Each chain row carries both a call key and a put key, and legs may match
				// either or both. Every matching leg takes the row's quote.
				for (String key : new String[] { q.getCallKey(), q.getPutKey() }) {
					OrderCreateLeg leg = orderCreateRequest.findLegBySecurityKey(key);
					if(leg != null) {
						leg.setOptionChainQuote(q);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}		
	}
	
	@Override
	public void onQuotesEvent(QuotesEvent event) {
		// Quotes for other symbols are ignored; on a match the order's quote is stored first, so
		// the description, market price and leg rows all read the new value.
		super.onQuotesEvent(event);
		OrderCreateRequest orderCreateRequest = ApplicationDelegate.getInstance().getDefaultOrder();	
		if(event.getQuote().getSymbol().equals(orderCreateRequest.getSymbol())) {
			orderCreateRequest.setQuote(event.getQuote());
			orderTicketView.updateDescription(event.getQuote());
			orderTicketView.updateMarketPrice(orderCreateRequest);
			adapter.updateLegRows();
		}
	}
	
	@Override
	public void onOrderTicketEvent(OrderTicketEvent event) {
		super.onOrderTicketEvent(event);
		// An order that still has legs rebuilds the list, while an empty one sends the user to the
		// empty-order screen instead.
		if(event.getOrderCreateRequest().hasLegs()) {
			adapter.notifyDataSetInvalidated();
		} else {
			forwardActivity(OrderEmptyActivity.class);
		}
	}
	
	/**
	 * The event handlers and onResume use this adapter without a null check, so it has to be set
	 * before they run.
	 */
	public void setAdapter(OrderTicketDetailsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onAccountSelectionEvent(AccountSelectionEvent event) {
		super.onAccountSelectionEvent(event);
		// Switching accounts closes the ticket.
		finish();
	}
	
	@Override
	public void onOrderTicketPriceEvent(OrderTicketPriceEvent event) {
		adapter.notifyDataSetInvalidated();
	}
	
	@Override
	protected void onResume() {
		// The shared order may have changed while another screen was on top, so rows are rebuilt
		// on return; an empty order is left to the other handlers.
		super.onResume();
		OrderCreateRequest orderCreateRequest = ApplicationDelegate.getInstance().getDefaultOrder();
		if(orderCreateRequest.hasLegs()) {
			adapter.notifyDataSetInvalidated();
		}
	}
}
