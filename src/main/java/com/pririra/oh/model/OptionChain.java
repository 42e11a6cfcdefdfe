/*
 * Holds an option chain for one symbol: a timestamp, a delayed flag and a list of
 * OptionChainQuote. setOptionQuotes stores the list and builds an id index from it, which
 * getOptionChainQuoteById reads, while the expiration and key lookups scan the list itself.
 * Equality and hashing use symbol only, so chains with the same symbol are equal whatever their
 * quotes.
 */
package com.pririra.oh.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionChain implements Serializable {

	private static final long serialVersionUID = 1L;

	private String symbol;
	private long timeStamp;
	private boolean delayed;
	private List<OptionChainQuote> optionQuotes;
	// quotes indexed by id, rebuilt in setOptionQuotes
	private Map<String,OptionChainQuote> optionQuotesByIds;
	public String getSymbol() {
		return symbol;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public List<OptionChainQuote> getOptionQuotes() {
		return optionQuotes;
	}
	/**
	 * Requires setOptionQuotes to have run first. Matching is by prefix, so an argument of AB also
	 * picks up a series ABC; quotes with a null series are skipped, and an empty argument matches
	 * every non-null series.
	 */
	public List<OptionChainQuote> getOptionQuotesForExpiration(String series) {
		List<OptionChainQuote> retList = new ArrayList<OptionChainQuote>();
		for (OptionChainQuote quote : optionQuotes) {
			String thisSeries = quote.getSeries();
			if (thisSeries != null && thisSeries.startsWith(series)) {
				retList.add(quote);
			}
		}
		return retList;
	}
	public OptionChainQuote getOptionChainQuoteById(String id) {
		return optionQuotesByIds.get(id);
	}
	
	/**
	 * A later quote with a repeated id replaces the earlier one in the index, and a null id is
	 * kept as a HashMap key; adding to the list afterwards does not update the index.
	 */
	public void setOptionQuotes(List<OptionChainQuote> optionQuotes) {
		this.optionQuotes = optionQuotes;
		optionQuotesByIds = new HashMap<String, OptionChainQuote>();
		for(OptionChainQuote q:optionQuotes){
			optionQuotesByIds.put(q.getId(), q);
		}
	}
	public boolean isDelayed() {
		return delayed;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public void setDelayed(boolean delayed) {
		this.delayed = delayed;
	}
	/**
	 * Scans the list in order and ignores case, returning the first quote whose call or put key
	 * matches, or null if none does; key itself must be non-null.
	 */
	public OptionChainQuote getQuoteByKey(String key){
		OptionChainQuote returnQuote = null;
		for(OptionChainQuote q : optionQuotes){
			if((key.equalsIgnoreCase(q.getCallKey())) || (key.equalsIgnoreCase(q.getPutKey()))){
				returnQuote = q;
				break;
			}
		}
		return returnQuote;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OptionChain other = (OptionChain) obj;
		if (symbol == null) {
			if (other.symbol != null)
				return false;
		} else if (!symbol.equals(other.symbol))
			return false;
		
		return true;
	}
	
	
	@Override
	public String toString() {
		return "OptionChain [symbol=" + symbol + ", timeStamp=" + timeStamp
				+ ", optionQuotes=" + optionQuotes + "]";
	}
	
	
}
