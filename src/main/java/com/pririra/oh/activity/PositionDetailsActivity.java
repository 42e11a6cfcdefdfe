/*
 * Displays one portfolio position, passed in as serializable extras together with its quote, and
 * lets the user turn it into a leg of the shared default order. The refresh menu item reloads all
 * positions and swaps in the one equal to the current position. Trade fills the order price from
 * the position and picks a stock or option trade type from the description and the sign of the
 * quantity. For options it first looks up the matching contract in a fresh chain, and each path
 * hands over a callback that opens the order ticket.
 */
package com.pririra.oh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.util.Log;
import android.view.View;

import com.pririra.oh.ApplicationDelegate;
import com.pririra.oh.R;
import com.pririra.oh.event.AccountSelectionEvent;
import com.pririra.oh.event.QuotesEvent;
import com.pririra.oh.model.ChainRequest;
import com.pririra.oh.model.OptionChain;
import com.pririra.oh.model.OptionChainQuote;
import com.pririra.oh.model.OrderCreateRequest;
import com.pririra.oh.model.Position;
import com.pririra.oh.model.Quote;
import com.pririra.oh.model.TradeType;
import com.pririra.oh.service.OHService;
import com.pririra.oh.utils.Configuration;
import com.pririra.oh.utils.ErrorUtils;
import com.pririra.oh.views.PositionDetailsView;

import java.util.List;

/**
 * Show details of portfolio position
 * <br> Options: Quick Trade
 */
public class PositionDetailsActivity extends BaseActivity {

	private PositionDetailsView positionDetailsView;
	/**
	 * Replaced by the refreshed instance when fetchPositions finds an equal position; the quote is
	 * only set once, from the extras.
	 */
	private Position position;
	private Quote quote;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Id 150 is the refresh entry matched in onOptionsItemSelected.
		menu.add(1, 150, 0, R.string.refresh).setIcon(R.drawable.ic_menu_chain_refresh);
		return true;
	}  
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean handled = false;
		if(item.getItemId() == 150) {
			fetchPositions();
			handled = true;
		} 
		return handled;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.position_details);
		
		// Expects serializable "position" and "quote" extras from the launching intent; position
		// is dereferenced right away.
		Bundle extras = getIntent().getExtras();
		
		position = (Position)extras.getSerializable("position");
		// Let's set this as the current symbol
        Configuration.getInstance().setLastSymbol(this.position.getUnderlying());
		
		quote = (Quote)extras.getSerializable("quote");
		
		positionDetailsView = new PositionDetailsView(this, position, quote);		
		positionDetailsView.getTradeB().setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				populateOrderTicket();
			}
		});
		
		listenForEvents(QuotesEvent.class.getSimpleName(), AccountSelectionEvent.class.getSimpleName());
	}
	
	@Override
	public void onAccountSelectionEvent(AccountSelectionEvent event) {
		super.onAccountSelectionEvent(event);
		finish();
	}
	
	/**
	 * Finds the position equal to the current one by Position.equals and reconfigures the view
	 * with that fresh copy and the original quote; when none matches, the view keeps its old data.
	 */
	private void fetchPositions() {
		try {	
			showWait();
			OHService.getInstance().positions(new ActivityServiceBlock<List<Position>>(this) {
				@Override
				public void onSucceeded(List<Position> positions) {
					hideWait();
					for(Position p : positions) {
						if(p.equals(position)) {
							// The position exists
							position = p;
							positionDetailsView.configure(p, quote);
							break;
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

	/**
	 * When the shared order already has legs, hands the override prompt a callback that resets the
	 * order and calls this method again; after the reset the legs list is empty, so that second
	 * call builds the new leg.
	 */
	private void populateOrderTicket() {
		if(ApplicationDelegate.getInstance().getDefaultOrder().getLegs().size() > 0) {
			ErrorUtils.promptTicketOverride(this,null,  new Runnable() {						
				@Override
				public void run() {
					ApplicationDelegate.getInstance().resetDefaultOrder();
					populateOrderTicket();
				}
			});
		} else {
			try {
				OrderCreateRequest orderCreateRequest = ApplicationDelegate.getInstance().getDefaultOrder();
				// The price is stored as an absolute value, so -2.5 becomes 2.5, and price and
				// user price start out equal.
				double price = Math.abs(position.getPrice());
				orderCreateRequest.setPrice(price);
				orderCreateRequest.setUserPrice(price);
				
				// Stock is detected by the substring "Stock" in the description; otherwise the leg
				// is an option, a call when "Call" appears and a put otherwise. A negative
				// quantity selects a buy, so a position of -100 maps to a buy and 100 maps to a
				// sell.
				final boolean isStock = position.getDescription().indexOf("Stock") != -1;
				final boolean isCall = position.getDescription().indexOf("Call") != -1;
				final boolean isBuy = position.getQty() < 0;
				
				// Passed to every addLeg call; it opens the order ticket.
				final Runnable callback = new Runnable() {					
					@Override
					public void run() {
						Intent intent = new Intent(PositionDetailsActivity.this, OrderTicketActivity.class);
						startActivity(intent);							
					}
				};
							
				if(isStock) {
					if(isBuy) {
						// The quantity is cast to int and keeps its sign.
						ApplicationDelegate.getInstance().addLegToDefaultOrderWithTradeType(this, TradeType.BUY_STOCK, quote,null,(int)position.getQty(),callback);
					} else {
						// just straight sell stock
						ApplicationDelegate.getInstance().addLegToDefaultOrderWithTradeType(this, TradeType.SELL_STOCK, quote,null,(int)position.getQty(),callback);
					}				
				} else {
					showWait();
					// Loads the chain for the underlying so that the contract can be found by the
					// position's security key.
					ChainRequest chainRequest = new ChainRequest(position.getUnderlying(), 0L, false, true, true, true, false, false);						
					OHService.getInstance().chain(chainRequest, new ActivityServiceBlock<OptionChain>(this) {
						@Override
						public void onSucceeded(OptionChain chain) {
							hideWait();
							OptionChainQuote optionChainQuote = chain.getQuoteByKey(position.getSecurityKey());															
							// Without a matching contract the user is told the strike is
							// unavailable and no leg is added.
							if(optionChainQuote == null) {
								ErrorUtils.showMessage(PositionDetailsActivity.this, "Sorry, this option strike is not available for trading.");
							} else {
								Log.i("########","############ Matching " +  position.getSecurityKey() + " and Got chain option " + optionChainQuote.getPutKey() + "/" + optionChainQuote.getCallKey() + " -- " + optionChainQuote);
								// The four branches cover every buy/sell and call/put combination,
								// one TradeType each.
								if(isBuy && isCall) {
									ApplicationDelegate.getInstance().addLegToDefaultOrderWithTradeType(PositionDetailsActivity.this, TradeType.BUY_CALL, quote, optionChainQuote,(int)position.getQty(),callback);
								} else if(!isBuy && isCall) {
									ApplicationDelegate.getInstance().addLegToDefaultOrderWithTradeType(PositionDetailsActivity.this, TradeType.SELL_CALL, quote, optionChainQuote,(int)position.getQty(),callback);
								} else if(isBuy && !isCall) {
									ApplicationDelegate.getInstance().addLegToDefaultOrderWithTradeType(PositionDetailsActivity.this, TradeType.BUY_PUT, quote, optionChainQuote,(int)position.getQty(),callback);	
								} else if(!isBuy && !isCall) {
									ApplicationDelegate.getInstance().addLegToDefaultOrderWithTradeType(PositionDetailsActivity.this, TradeType.SELL_PUT, quote, optionChainQuote,(int)position.getQty(),callback);											
								} 
							}
						}
						
						@Override
						public void onFailed(Exception e) {
							hideWait();
							handleError(e);									
						}					
					});	
				}

			} catch (Exception e) {
				// Also runs when the failure came before any wait indicator was shown.
				hideWait();
				handleError(e);
			}
		}
	}	
}
