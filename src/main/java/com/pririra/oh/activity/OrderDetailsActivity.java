/*
 * Shows one order passed in the launching intent under "order" and lets the user refresh it,
 * cancel it, or copy it into the shared default order ticket to replicate or modify it. Copying
 * first makes sure the default order has no legs, asking to reset it if it does. It then fetches a
 * quote for the order's symbol, and fetches the option chain too when any leg is an option. Each
 * leg is then rebuilt as a trade type on the default order, the price is set, and the ticket
 * screen opens. Refresh reloads the account's order history and swaps in the matching order, and
 * an account change closes the screen.
 */
package com.pririra.oh.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.adapters.OrderDetailsLegAdapter;
import com.pririra.oh.event.AccountSelectionEvent;
import com.pririra.oh.event.QuotesEvent;
import com.pririra.oh.model.ChainRequest;
import com.pririra.oh.model.OptionChain;
import com.pririra.oh.model.OptionChainQuote;
import com.pririra.oh.model.Order;
import com.pririra.oh.model.OrderCancelResponse;
import com.pririra.oh.model.OrderCreateRequest;
import com.pririra.oh.model.OrderHistoryRequest;
import com.pririra.oh.model.OrderHistoryResponse;
import com.pririra.oh.model.OrderLeg;
import com.pririra.oh.model.Quote;
import com.pririra.oh.model.TradeType;
import com.pririra.oh.service.OHService;
import com.pririra.oh.utils.ColorUtils;
import com.pririra.oh.utils.Configuration;
import com.pririra.oh.utils.ErrorUtils;
import com.pririra.oh.views.OrderDetailsLegView;
import com.pririra.oh.views.OrderDetailsView;

public class OrderDetailsActivity extends BaseActivity {

	private OrderDetailsView orderDetailsView;
	/**
	 * The order on screen. Refresh may replace it, and cancel and ticket building read it when
	 * they run, so they act on the latest copy.
	 */
	private Order order;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Id 150 is the one onOptionsItemSelected treats as refresh.
		menu.add(1, 150, 0, R.string.refresh).setIcon(R.drawable.ic_menu_chain_refresh);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Only id 150 is reported as handled; any other id returns false after super has seen it.
		boolean ret = false;
		switch (item.getItemId()) {

		case 150:
			fetchOrders();
			ret = true;
			break;
		}

		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details);

		// The launching intent must carry a serializable Order under "order"; there is no fallback
		// if it is absent.
		order = (Order)getIntent().getExtras().getSerializable("order");
		orderDetailsView = new OrderDetailsView(this, order);
		
		// INVISIBLE hides a button but keeps its layout space. The listeners are attached whether
		// or not the button is shown.
		orderDetailsView.getReplicateB().setVisibility(order.canBeReplicated() ? View.VISIBLE : View.INVISIBLE);
		setupReplicateListener();
		orderDetailsView.getModifyB().setVisibility(order.canBeModified() ? View.VISIBLE : View.INVISIBLE);
		
		// Modify passes true, so the ticket carries this order's master order id; replicate passes
		// false and leaves it unset.
		orderDetailsView.getModifyB().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				populateOrderTicket(true);
			}
		});
		
		Configuration.getInstance().setLastSymbol(order.getFix_symbol());
		
		orderDetailsView.getCancelB().setVisibility(order.canBeCancelled() ? View.VISIBLE : View.INVISIBLE);

		// Account selection events reach onAccountSelectionEvent, which closes this screen.
		listenForEvents(QuotesEvent.class.getSimpleName(), AccountSelectionEvent.class.getSimpleName());
		
		setupCancelListener();
	}

	/**
	 * The wait indicator is shown before the request and hidden on success, on failure, and when
	 * building or sending the request throws.
	 */
	private void fetchOrders() {
		try {
			showWait();
			OrderHistoryRequest request = new OrderHistoryRequest(ApplicationDelegate.getInstance().getCurrentAccount().getAuthToken(), ApplicationDelegate.getInstance().getCurrentAccount().getAccountId());
			OHService.getInstance().ordersHistory(request, new ActivityServiceBlock<OrderHistoryResponse>(this) {

				@Override
				public void onSucceeded(OrderHistoryResponse rsp) {
					hideWait();
					// Matches the fresh orders against the held one by equals. On a match, both
					// the field and the view take the new copy. With no match, the view keeps
					// showing the old data. The loop does not stop early, so the last match wins.
					// History records carry no legs: the new copy keeps the legs already shown.
					for (Order o : rsp.getOrders()) {
						if (o.equals(OrderDetailsActivity.this.order)) {
							o.setLegs(OrderDetailsActivity.this.order.getLegs());
							OrderDetailsActivity.this.order = o;
							orderDetailsView.configure(o);
						}
					}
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
	
	private void setupCancelListener() {
		// Yes sends the cancel for the order held at click time; on success a toast is shown and
		// the screen finishes. No has a null listener and only dismisses the dialog.
		orderDetailsView.getCancelB().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(OrderDetailsActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Attention").setMessage(
				"Cancel this order?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							OrderDetailsActivity.this.showWait();
							OHService.getInstance().cancelOrder(OrderDetailsActivity.this.order, new ActivityServiceBlock<OrderCancelResponse>(OrderDetailsActivity.this) {

								@Override
								public void onSucceeded(OrderCancelResponse r) {
									OrderDetailsActivity.this.hideWait();
									Toast.makeText(OrderDetailsActivity.this, "Canceled the order successfully", Toast.LENGTH_LONG).show();
									finish();
								}

								@Override
								public void onFailed(Exception e) {
									OrderDetailsActivity.this.hideWait();
									handleError(e);
								}
							});
						} catch (Exception ex) {
							OrderDetailsActivity.this.hideWait();
							handleError(ex);
						}
					}
				}).setNegativeButton("No", null).show();
			}
		});
	}

	private void setupReplicateListener() {
		orderDetailsView.getReplicateB().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				populateOrderTicket(false);
			}
		});
	}
	
	/**
	 * Builds the ticket by adding legs to the shared default order. The chain is read only for
	 * legs whose security type is not "stock".
	 */
	private void populateOrderTicket(final Quote quote, final OptionChain chain) {

		OrderCreateRequest request = ApplicationDelegate.getInstance().getDefaultOrder();
		// The match is case-insensitive; for any other price type the default order keeps its own
		// stop price and price type.
		if ("stop_limit".equalsIgnoreCase(order.getPrice_type())) {
			request.setStopPrice(order.getStop_price());
			request.setPriceType("stop_limit");
		}

		request.setAllOrNone(order.getAllOrNone());

		for (OrderLeg leg : order.getLegs()) {
			// Both tests are case-sensitive substring checks. A transaction containing "BT" counts
			// as a buy, otherwise a sell; a description containing "Call" counts as a call,
			// otherwise a put. For example, "BTO" with "Call" gives BUY_CALL.
			boolean isStock = "stock".equalsIgnoreCase(leg.getSecurity_type());
			boolean isBuy = leg.getTransaction().indexOf("BT") != -1;
			boolean isCall = leg.getLeg_description().indexOf("Call") != -1;

			if (isStock) {
				if (isBuy) {
					ApplicationDelegate.getInstance().addLegToDefaultOrderWithTradeType(this, TradeType.BUY_STOCK, quote, null, leg.getQuantity(), null);
				} else {
					ApplicationDelegate.getInstance().addLegToDefaultOrderWithTradeType(this, TradeType.SELL_STOCK, quote, null, leg.getQuantity(), null);
				}
			} else {
				OptionChainQuote optionChainQuote = chain.getQuoteByKey(leg.getKey());
				
				// On a missing strike the method shows a message and returns without opening the
				// ticket. Legs added by earlier passes of the loop stay on the default order.
				if (optionChainQuote == null) {
					ErrorUtils.showMessage(this, "Sorry, this option strike is not available for trading.");
					return;
				}
				
				if (isBuy && isCall)
					ApplicationDelegate.getInstance().addLegToDefaultOrderWithTradeType(this, TradeType.BUY_CALL, quote, optionChainQuote,
					        leg.getQuantity(), null);
				else if (!isBuy && isCall)
					ApplicationDelegate.getInstance().addLegToDefaultOrderWithTradeType(this, TradeType.SELL_CALL, quote, optionChainQuote,
					        leg.getQuantity(), null);
				else if (isBuy && !isCall)
					ApplicationDelegate.getInstance().addLegToDefaultOrderWithTradeType(this, TradeType.BUY_PUT, quote, optionChainQuote,
					        leg.getQuantity(), null);
				else if (!isBuy && !isCall)
					ApplicationDelegate.getInstance().addLegToDefaultOrderWithTradeType(this, TradeType.SELL_PUT, quote, optionChainQuote,
					        leg.getQuantity(), null);
			}
		}
		// The ticket takes the price's magnitude, e.g. -1.25 becomes 1.25. It is set after the
		// legs, whose first one clears the user price and prices the ticket at the market.
		double price = Math.abs(order.getPrice());
		request.setPrice(price);
		request.setUserPrice(price);
		// OrderTicketActivity gets no extras; the legs and prices travel through the shared
		// default order.
		Intent i = new Intent(this, OrderTicketActivity.class);
		startActivity(i);
	}
	
	/**
	 * Entry point for both buttons. A ticket that already has legs needs the user's consent; on
	 * consent it is reset and this method runs again from the top.
	 */
	private void populateOrderTicket(final boolean modify) {
		
		if (!ApplicationDelegate.getInstance().getDefaultOrder().getLegs().isEmpty()) {
			ErrorUtils.promptTicketOverride(OrderDetailsActivity.this, null, new Runnable() {
				@Override
				public void run() {
					ApplicationDelegate.getInstance().resetDefaultOrder();
					populateOrderTicket(modify);
				}
			});
		} else {
			
			if (modify) {
				OrderCreateRequest request = ApplicationDelegate.getInstance().getDefaultOrder();
				// Only a modify stamps the master order id onto the default order.
				request.setOrderId(order.getMaster_order_id());
			}
			
			// Final, so the quote and chain callbacks can use it.
			final String symbol = order.getFix_symbol();
			try {
				showWait();
				OHService.getInstance().quote(symbol, new ActivityServiceBlock<Quote>(this) {
					
					@Override
					public void onSucceeded(final Quote quote) {
						OrderDetailsActivity.this.hideWait();
						
						// check for options legs
						boolean hasOption = false;
						// Only a leg of type "option" (any case) triggers the chain fetch;
						// otherwise the chain passed on is null.
						for (OrderLeg leg : OrderDetailsActivity.this.order.getLegs()) {
							if ("option".equalsIgnoreCase(leg.getSecurity_type())) {
								hasOption = true;
								break;
							}
						}
						
						// get option chain if necessary
						if (hasOption) {
							try {
								// The quote wait has already been hidden, so a second wait covers
								// the chain call.
								OrderDetailsActivity.this.showWait();
								ChainRequest request = new ChainRequest(symbol, 0L, false, true, true, true, false, false);
								OHService.getInstance().chain(request, new ActivityServiceBlock<OptionChain>(OrderDetailsActivity.this) {
									
									@Override
									public void onSucceeded(OptionChain chain) {
										OrderDetailsActivity.this.hideWait();
										populateOrderTicket(quote, chain);
									}
									
									@Override
									public void onFailed(Exception e) {
										OrderDetailsActivity.this.hideWait();
										handleError(e);
									}
								});
							} catch (Exception e) {
								OrderDetailsActivity.this.hideWait();
								handleError(e);
							}
						} else {
							populateOrderTicket(quote, null);
						}
					}
					
					@Override
					public void onFailed(Exception e) {
						OrderDetailsActivity.this.hideWait();
						handleError(e);
					}
				});
			} catch (Exception e) {
				hideWait();
				handleError(e);
			}
		}
	}

	/**
	 * Any change of account closes the screen.
	 */
	@Override
	public void onAccountSelectionEvent(AccountSelectionEvent event) {
		super.onAccountSelectionEvent(event);
		finish();
	}
	
	/**
	 * Lists the order's legs under a header row. It reads the same "order" extra from the host
	 * activity's intent on its own.
	 */
	public static class OrderDetailsFragment extends ListFragment {

		private OrderDetailsLegAdapter adapter;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			Order order = (Order) getActivity().getIntent().getExtras().getSerializable("order");

			// The header must be added before setListAdapter, because older Android versions
			// reject addHeaderView once an adapter is set.
			setupHeader();
			adapter = new OrderDetailsLegAdapter(getActivity(), order.getLegs());
			setListAdapter(adapter);
		}

		private void setupHeader() {
			// With a null root the row inflates without parent layout params, and the attach flag
			// has no effect.
			View view = getActivity().getLayoutInflater().inflate(R.layout.order_details_row, null, true);
			OrderDetailsLegView header = new OrderDetailsLegView(view);
			header.configureHeader();

			getListView().addHeaderView(view);
			getListView().setDivider(null);
			getListView().setDividerHeight(0);

			getListView().setBackgroundColor(ColorUtils.getBackGroundColor());
			// The cache color hint matches the background, so scrolling does not draw the default
			// dark fade.
			getListView().setCacheColorHint(ColorUtils.getBackGroundColor());
		}
	}

}
