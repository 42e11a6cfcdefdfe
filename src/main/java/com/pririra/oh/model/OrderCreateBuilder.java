/*
 * Builds a single-symbol order ticket one leg at a time on a shared OrderCreateRequest. Each
 * public buy or sell method checks the ticket, appends a leg through addLeg (through addOption for
 * options) and tags it. It then forces spread quantities and reprices through OrderCreateCost.
 * Adding or deleting a leg fires an OrderTicketEvent through the EventDispatcher singleton.
 * Clashes with the ticket's symbol or its existing stock leg raise ClearTicketException, and other
 * limits raise IllegalArgumentException.
 */
package com.pririra.oh.model;

import android.util.Log;

import com.pririra.oh.event.EventDispatcher;
import com.pririra.oh.event.OrderTicketEvent;
import com.pririra.oh.service.OHService;
import com.pririra.oh.service.ServiceBlock;
import com.pririra.oh.utils.Configuration;

import java.io.Serializable;

public class OrderCreateBuilder implements Serializable{
	private static final long serialVersionUID = 1L;
	private static final String TAG = OrderCreateBuilder.class.getSimpleName();

	private final OrderCreateRequest request;
	/**
	 * Built from the same request, so each doThePrice(true) call after a leg change prices the
	 * current legs.
	 */
	private final OrderCreateCost orderCreateCost;

	OrderCreateBuilder(OrderCreateRequest request) {
		this.request = request;
		orderCreateCost = new OrderCreateCost(request);
	}

	/**
	 * A ticket allows only one stock leg, so any existing stock leg rejects the call. The boolean
	 * flag is true when the symbols differ and false when the same symbol already has a stock leg.
	 * With three option legs already present, numOptions() > 2 rejects the stock.
	 */
	public OrderCreateLeg buyStock(int quantity, Quote quote) {
		if (request.numStocks() > 0){
			if(request.getSymbol() == null || !request.getSymbol().equals(quote.getSymbol())){
				throw new ClearTicketException("Two Symbols in Ticket", "Only one symbol allowed per ticket. \n Overwrite ticket?", true);
			}
			else{
				throw new ClearTicketException("Two Symbols in Ticket", "You already have a stock order in your ticket. Overwrite Ticket?", false);
			}
		}
		if (quantity <= 0)
			throw new IllegalArgumentException("quantity cannot be negative");
		if (request.numOptions() > 2) {
			throw new IllegalArgumentException("Canot add stocks to this order, try deleting an option leg.");
		}
		// This must run before the securityKey is built below, because on an empty ticket it is
		// what sets the symbol that the key uses.
		checkStockSymbol(quote.getSymbol());
		Configuration.getInstance().setDefaultStockQuantity(quantity);
		request.setQuote(quote);
		OrderCreateLeg leg = addLeg(quantity, quote, null);
		leg.posType = request.getStockPositionType("buy",quantity);
		leg.securityType = "stock";
		leg.securityKey = (request.getSymbol() + ":::S");
		leg.multiplier = 1;
		leg.side = "buy";
		leg.tradeType = TradeType.BUY_STOCK;
		// Runs after the leg is added, so on a spread the given quantity is overwritten; for
		// example 500 shares become 100.
		updateStockQuantityForSpread();
		orderCreateCost.doThePrice(true);
		
		return leg;
	}

	/**
	 * Follows the same checks as buyStock and adds canTradeStock, which limits the ticket to at
	 * most two legs. It does not record a default stock quantity.
	 */
	public OrderCreateLeg sellStock(int quantity, Quote quote) {
		if (request.numStocks() > 0){			
			if(request.getSymbol() == null || !request.getSymbol().equals(quote.getSymbol())){
				throw new ClearTicketException("Two Symbols in Ticket", "Only one symbol allowed per ticket. \n Overwrite ticket?", true);
			}
			else{
				throw new ClearTicketException("Two Symbols in Ticket", "You already have a stock order in your ticket. Overwrite Ticket?", false);
			}
		}
		if (request.numOptions() > 2) {
			throw new IllegalArgumentException("Canot add stocks to this order, try deleting an option leg.");
		}
		checkStockSymbol(quote.getSymbol());
		if (!this.canTradeStock())
			throw new IllegalArgumentException("Canot add stocks to this order, try deleting an option leg.");
		if (quantity <= 0)
			throw new IllegalArgumentException("quantity cannot be negative");

		request.setQuote(quote);
		OrderCreateLeg leg = addLeg(quantity, quote, null);
		leg.posType = request.getStockPositionType("sell", quantity);
		leg.securityType = "stock";
		leg.securityKey = (request.getSymbol() + ":::S");
		leg.multiplier = 1;
		leg.side = "sell";
		leg.tradeType = TradeType.SELL_STOCK;
		updateStockQuantityForSpread();
		orderCreateCost.doThePrice(true);
		return leg;
	}
	
	/**
	 * The four option methods differ only in the side string and the TradeType. The position type
	 * is looked up after addOption has appended the leg.
	 */
	public OrderCreateLeg buyCallOption(String securityKey, int quantity, Quote quote, OptionChainQuote optionChainQuote) {
		if (quantity <= 0)
			throw new IllegalArgumentException("quantity cannot be negative");
		checkOptionSymbol(quote.getSymbol());
		OrderCreateLeg leg = addOption(securityKey, "buy", quantity, quote, optionChainQuote);
		leg.posType = request.getOptionPositionType("buy", securityKey, quantity);
		leg.tradeType = TradeType.BUY_CALL;
		updateStockQuantityForSpread();
		orderCreateCost.doThePrice(true);
		return leg;
	}

	public OrderCreateLeg buyPutOption(String securityKey, int quantity, Quote quote, OptionChainQuote optionChainQuote) {
		if (quantity <= 0)
			throw new IllegalArgumentException("quantity cannot be negative");
		checkOptionSymbol(quote.getSymbol());
		OrderCreateLeg leg = addOption(securityKey, "buy", quantity, quote, optionChainQuote);
		leg.posType = request.getOptionPositionType("buy", securityKey, quantity);
		leg.tradeType = TradeType.BUY_PUT;
		updateStockQuantityForSpread();
		orderCreateCost.doThePrice(true);
		return leg;
	}

	public OrderCreateLeg sellCallOption(String securityKey, int quantity, Quote quote, OptionChainQuote optionChainQuote) {
		if (quantity <= 0)
			throw new IllegalArgumentException("quantity cannot be negative");
		checkOptionSymbol(quote.getSymbol());
		OrderCreateLeg leg = addOption(securityKey, "sell", quantity, quote, optionChainQuote);
		leg.posType = request.getOptionPositionType("sell", securityKey, quantity);
		leg.tradeType = TradeType.SELL_CALL;
		updateStockQuantityForSpread();
		orderCreateCost.doThePrice(true);
		return leg;
	}

	public OrderCreateLeg sellPutOption(String securityKey, int quantity, Quote quote, OptionChainQuote optionChainQuote) {
		if (quantity <= 0)
			throw new IllegalArgumentException("quantity cannot be negative");
		checkOptionSymbol(quote.getSymbol());
		OrderCreateLeg leg = addOption(securityKey, "sell", quantity, quote, optionChainQuote);
		leg.posType = request.getOptionPositionType("sell", securityKey, quantity);
		leg.tradeType = TradeType.SELL_PUT;
		updateStockQuantityForSpread();
		orderCreateCost.doThePrice(true);
		return leg;
	}
	
	/**
	 * Removal uses the leg's equality, and the remaining legs keep their index values. Emptying
	 * the ticket resets the user price to 0.0. Repricing runs before the REMOVED event is fired.
	 */
	public void deleteLeg(OrderCreateLeg leg){
		request.getLegs().remove(leg);
		if (request.getLegs().size() == 0) 
			request.setUserPrice(0.0);
		
		orderCreateCost.doThePrice(true);
		EventDispatcher.getInstance().fireEvent(OrderTicketEvent.class.getSimpleName(), new OrderTicketEvent(leg, OrderTicketEvent.Action.REMOVED,
				request, leg));
	}

	
	/**
	 * Rejects a different symbol, a fifth leg (size > 3) and a ticket that canTradeOptions
	 * refuses. It also rejects a second leg with the same securityKey. For example, a stock leg
	 * with two option legs cannot take a third option.
	 */
	private OrderCreateLeg addOption(String securityKey, String side, int quantity, final Quote quote,
			OptionChainQuote optionChainQuote) {
		if(request.getSymbol() != null && !request.getSymbol().equals(quote.getSymbol())){
			throw new ClearTicketException("Two Symbols in Ticket", "You already have a different order in your ticket. Overwrite Ticket?", false);
		}
		Log.i("OrderCreateBuilder", "********************addOption "+quote.getSymbol());
		if (request.getLegs().size() > 3) {
			throw new IllegalArgumentException("Cannot trade more than four option legs in an order");
		}
		if (!this.canTradeOptions()) {
			throw new IllegalArgumentException("Cannot trade more option legs in an order");
		}
		if (request.containsLeg(securityKey))
			throw new IllegalArgumentException("A spread can't contain two identical legs.");

		Configuration.getInstance().setDefaultOptionQuantity(quantity);
		final OrderCreateLeg leg = addLeg(quantity, quote, optionChainQuote);
		leg.securityType = "option";

		leg.side = side;
		leg.securityKey = securityKey;
		// 100 is the default until the security definition callback replaces it. If the call
		// fails, or throws and is logged, the leg keeps 100. Whether succeeded runs before the
		// caller reprices depends on the service.
		leg.multiplier = 100;
		try {
			// Replace the default multiplier with the one from the security definition
			OHService.getInstance().securityDefinition(securityKey, new ServiceBlock<SecurityDefinition>() {
				@Override
				public void succeeded(SecurityDefinition securityDefinition) {
					leg.multiplier = securityDefinition.getMultiplier();
				}
				@Override
				public void failed(Exception error) {
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "Failed to get security definition", e);
		}
		if(quote != null)
			request.setQuote(quote);
		if(optionChainQuote != null)
			leg.optionChainQuote = optionChainQuote;
		return leg;
	}

	/**
	 * The user price is reset when the first leg goes in. Any existing stock or option leg is then
	 * appended after it.
	 */
	private OrderCreateLeg addLeg(int quantity, Quote quote, OptionChainQuote optionChainQuote) {
		if (request.getLegs().size() == 0)
			request.setUserPrice(0.0);

		// This only blocks a fifth leg when the quote's symbol differs from the ticket's. Callers
		// enforce the usual four-leg limit themselves.
		if(request.getSymbol() != null && !request.getSymbol().equals(quote.getSymbol()) && request.getLegs() != null && request.getLegs().size() >= 4){
			throw new RuntimeException("Cannot add more than 4 legs");
		}
		
		OrderCreateLeg leg = new OrderCreateLeg();
		// The index is the list position at insertion, so the third leg added gets index 2.
		leg.index = request.getLegs().size();
		leg.quantity = quantity;
		request.getLegs().add(leg);
		
		
		if (quote != null){
			request.setQuote(quote);
			leg.quote = quote;
		}
		else{
			// A leg added without a quote reuses the ticket's current quote.
			leg.quote = request.getQuote();
		}
		
		if (optionChainQuote != null)
			leg.optionChainQuote = optionChainQuote;
		
		// The ADDED event fires before the caller sets side, securityType, posType and tradeType,
		// so listeners get a leg whose fields are not yet filled in.
		EventDispatcher.getInstance().fireEvent(OrderTicketEvent.class.getSimpleName(), new OrderTicketEvent(leg, OrderTicketEvent.Action.ADDED,
				request, leg));
		return leg;
	}

	/**
	 * Options follow the same single-symbol rule as stock.
	 */
	private void checkOptionSymbol(String symbol) {
		checkStockSymbol(symbol);
	}

	/**
	 * Throws only when the ticket already has legs and a symbol that differs. On an empty ticket
	 * the given symbol becomes the ticket symbol, replacing any earlier one.
	 */
	private void checkStockSymbol(String symbol) {
		if (request.getLegs().size() > 0 && request.getSymbol() != null
				&& !request.getSymbol().equals(symbol)) {
			throw new ClearTicketException("Two Symbols in Ticket", "Only one symbol allowed per ticket. \n Overwrite ticket?", true);
			
		}
		
		if (request.getLegs().size() == 0) {
			request.setSymbol(symbol);
		}
	}

	/**
	 * In a spread, every stock leg is set to 100 shares and every option leg to 1 contract. For
	 * example, buy 300 shares plus 5 calls becomes 100 and 1.
	 */
	private void updateStockQuantityForSpread() {
		if (request.isSpread()) {
			for (OrderCreateLeg leg : request.getLegs()) {
				if (leg.tradeType == TradeType.BUY_STOCK || leg.tradeType == TradeType.SELL_STOCK)
					leg.quantity = 100;
				else
					leg.quantity = 1;
			}
		}
	}

	private boolean canTradeStock() {
		return request.numStocks() == 0 && request.getLegs().size() <= 2;
	}

	/**
	 * With a stock leg present, at most one option may already exist, so the ticket tops out at
	 * stock plus two options. Without stock, up to three existing options still allow a fourth.
	 */
	private boolean canTradeOptions() {
		if (request.numStocks() > 0)
			return request.numOptions() < 2;
		else
			return request.numOptions() > 3 ? false : true;
	}

}
