/*
 * Carries the state of one order being entered: symbol, prices, price type, time in force,
 * exchange and a list of legs, plus helpers built around the same instance. OrderCreateHelper and
 * the classification methods here count legs by trade type to tell single-leg, spread and
 * stock-plus-option orders apart. The default priceType and timeInForce are lowercase stored
 * values that the helper maps to labels.
 */
package com.pririra.oh.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class OrderCreateRequest implements Serializable {

	/**
	 * Class encapsulating the request for a order-create 
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * These three are initialised before the fields declared below them. Anything their
	 * constructors read from this request at that moment sees default values, such as a null legs
	 * list.
	 */
	public final OrderCreateBuilder builder = new OrderCreateBuilder(this);
	public final OrderCreateCost costHelper = new OrderCreateCost(this);
	public final OrderCreateHelper uiHelper = new OrderCreateHelper(this);
	
	private int numSpreads;
	private double price, stopPrice, userPrice;
	private String  priceType = "limit";
	private String  timeInForce  = "day";
	/**
	 * The default client id is the current nanoTime as a decimal string, fixed when the request is
	 * created.
	 */
	private String  clientId = String.valueOf(System.nanoTime()) ;
	private boolean allOrNone;
	private String  source = "ANDROID" ;
	private String	symbol;
	private long orderId;
	private String  exchange = "BEST" ;
	private List<OrderCreateLeg> legs = new ArrayList<OrderCreateLeg>();
	  
	private Quote quote; //Not part of the original request, but used to reference what positions were initially on.
	
	public OrderCreateRequest(){
	   this(null,0d);
	}
	
   /**
    * The stop price starts equal to the price, and the spread count starts at one. The no-argument
    * constructor passes a null symbol and a zero price.
    */
   public OrderCreateRequest(String symbol, double _price){
      this.symbol = symbol;
      this.price = _price;
      this.numSpreads = 1;
      this.stopPrice = _price;
      this.userPrice = 0;
   }
	
	public boolean isModifyRequest(){
	   // Any nonzero order id marks the request as modifying an existing order.
	   return orderId != 0;
	}

	public int getNumSpreads() 					{ return numSpreads  ; }
	public double getPrice()    						{ return price; }
	public double getStopPrice()    					{ return stopPrice; }
	public double getUserPrice()						{ return userPrice; }

	public String getPriceType() 				{ return priceType   ; }
	public String getTimeInForce() 			{ return timeInForce ; }
	public String getClientId() 				{ return clientId    ; }
	public boolean isAllOrNone() 				{ return allOrNone   ; }
	public String getSource() 					{ return source      ; }
	public String getSymbol() 					{ return symbol; }
	public long getOrderId()                    { return orderId; }
	public String getExchange() 				{ return exchange; }
	public List<OrderCreateLeg> getLegs() 		{ return legs        ; }
	public boolean hasLegs() 		              { return legs.size() > 0 ; }
	public Quote getQuote() 					{ return quote       ; }

	public void setNumSpreads(int _numSpreads) 	{ this.numSpreads  = _numSpreads ; }
	public void setPrice(double _price)  					{ this.price = _price ; }
	public void setStopPrice(double _stop)                    { this.stopPrice = _stop ; }
	public void setUserPrice(double _userPrice)           { this.userPrice = _userPrice; }
	
	public void setPriceType(String _priceType) {
		if(_priceType == null){
			throw new IllegalArgumentException("null price-type");
		}
		this.priceType  = _priceType ; 
	}
	
	public void setTimeInForce(String _timeInForce) {
		if(_timeInForce == null){
			throw new IllegalArgumentException("null duration-type");
		}
		this.timeInForce = _timeInForce; 
	}
	   
	public void setClientId(String _clientId) {
		if(_clientId == null){
			throw new IllegalArgumentException("null client-id");
		}
		this.clientId = _clientId; 
	}
	public void setAllOrNone(boolean _allOrNone) 	{ this.allOrNone   = _allOrNone  ; }

	public void setSource(String _source) {
		if(_source == null){
			throw new IllegalArgumentException("null source");
		}
		this.source     = _source     ; 
	}
	
	public void setSymbol(String symbol) 			    { this.symbol    = symbol; }
	public void setOrderId(long  orderId)                   { this.orderId   = orderId; }
	
	public void setExchange(String _exchange) 	{ this.exchange = _exchange; }
	public void setLegs(List<OrderCreateLeg> _legs) 	{ this.legs        = _legs     ; }
	public void setQuote(Quote _quote) 		{ this.quote       = _quote    ; }
	
	public List<OrderCreateLeg> sortedLegs(){
		Collections.sort(legs);
		return legs;
	}

	/**
	 * Has a side effect: unless the request has several legs mixing stock and options, numSpreads
	 * is reset to 1. The test then accepts any price type longer than one character that starts
	 * with m or M, so market, moo and moc count while limit does not.
	 */
	public boolean isMarketOrder(){
	   if(! isCoveredCall()) { 
	      numSpreads = 1;
	   }
	   
	   char ch;
	   return priceType != null && priceType.length() > 1 
	         && ((ch = priceType.charAt(0)) == 'm' || ch == 'M');
	}
	
	/**
	 * Matches by reference, not equals, so only a leg object held in this list counts. It returns
	 * the leg quantity times numSpreads: a quantity of 2 with 3 spreads gives 6. A leg not found
	 * gives 0.
	 */
	public int getSpreadQuantity(OrderCreateLeg matchingLeg){
		if(legs != null){
			for(OrderCreateLeg leg : legs){
				if(leg == matchingLeg){
					return numSpreads*leg.quantity;
				}
			}
		}
		return 0;
	}
   
   /**
    * Legs whose trade type is neither a stock type nor an option type, including null, are counted
    * by neither numStocks nor numOptions.
    */
   public int numStocks() {
       int count = 0;
       for (OrderCreateLeg leg : legs) {
           if (leg.tradeType == TradeType.BUY_STOCK) {
               count++;
           } else if (leg.tradeType == TradeType.SELL_STOCK) {
               count++;
           }
       }
       return count;
   }

   public int numOptions() {
       int count = 0;
       for (OrderCreateLeg leg : legs) {
           if (leg.tradeType == TradeType.BUY_CALL) {
               count++;
           } else if (leg.tradeType == TradeType.BUY_PUT) {
               count++;
           } else if (leg.tradeType == TradeType.SELL_CALL) {
               count++;
           } else if (leg.tradeType == TradeType.SELL_PUT) {
               count++;
           }
       }
       return count;
   }
	
	/**
	 * With exactly one leg, its trade type decides, and an unlisted type gives false. Empty and
	 * multi-leg requests instead build a fresh OrderCreateCost and treat a positive market ask
	 * cost as a buy.
	 */
	public boolean isBuy() {
	   if(legs.size() == 1){
	      for (OrderCreateLeg leg : legs) {
            if (leg.tradeType == TradeType.BUY_STOCK) {
               return true;
           } else if (leg.tradeType == TradeType.SELL_STOCK) {
               return false;
           } else if (leg.tradeType == TradeType.BUY_CALL) {
               return true;
           } else if (leg.tradeType == TradeType.BUY_PUT) {
               return true;
           } else if (leg.tradeType == TradeType.SELL_CALL) {
               return false;
           } else if (leg.tradeType == TradeType.SELL_PUT) {
               return false;
           }
       }
	   } else {
	      double marketAsk = new OrderCreateCost(this).marketAskCost(false);
	      return 100*marketAsk > 0;
	   }
		return false;
	}

   public boolean isSpread() {
      return legs.size() > 1 && numStocks() > 0 && numOptions() > 0;
   }

   private boolean isCoveredCall(){
      return legs.size() > 1 && numStocks() > 0 && numOptions() > 0;
   }
   
   /**
    * Calls equals on each leg's securityKey, so every leg must have a non-null key, though the
    * search key itself may be null.
    */
   boolean containsLeg(String key){
      if(legs != null){
         for(OrderCreateLeg leg : legs){
            if(leg.securityKey.equals(key)){
               return true;
            }
         }
      }
      return false;
   }
   
   /**
    * Requires quote to be set. The held count plus a buy, or minus a sell, decides the result.
    * Holding 100 shares and selling 150 leaves -50, so opening; selling 50 leaves 50, so closing.
    * A side other than buy or sell always gives closing.
    */
   String getStockPositionType(String side, int qty) {
      int posCount = quote.positionCountForStock();
      return
          side.equals("buy")  && posCount + qty > 0 ||
          side.equals("sell") && posCount - qty < 0 ?
          "opening" : "closing";
   }

   /**
    * Same rule as getStockPositionType, using the position count for the given option key.
    */
   String getOptionPositionType(String side, String key, int qty) {
      int posCount = quote.positionCountForOptionKey(key);
      return
          side.equals("buy")  && posCount + qty > 0 ||
          side.equals("sell") && posCount - qty < 0 ?
          "opening" : "closing";
   }
   
   /**
    * Returns the first leg with that key, or null, and like containsLeg needs every leg's
    * securityKey to be non-null.
    */
   public OrderCreateLeg findLegBySecurityKey(String key) {
     if (legs != null) {
       for(OrderCreateLeg leg : legs) {
         if (leg.securityKey.equals(key)) {
           return leg;
         }
       }
     }

     return null;
   }


   @Override
   public String toString() {
      return "OrderCreateRequest [numSpreads=" + numSpreads + ", price=" + price + ", stopPrice=" + stopPrice
         + ", userPrice=" + userPrice + ", priceType=" + priceType + ", timeInForce=" + timeInForce + ", clientId="
         + clientId + ", allOrNone=" + allOrNone + ", source=" + source + ", symbol=" + symbol + ", orderId=" + orderId
         + ", legs=" + legs + ", quote=" + quote + "]";
   }

}
