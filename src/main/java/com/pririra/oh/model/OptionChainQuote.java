/*
 * Holds one strike row of an option chain, with the call and put sides' bid, ask, sizes, volume,
 * open interest, change and delta, gamma, theta, vega and iv values side by side, plus expiration
 * parts, keys and an id. OptionChain indexes these rows by id, filters them by series prefix and
 * matches them by callKey or putKey. compareTo orders rows by strikeString, so sorting a list of
 * quotes arranges them by that value.
 */
package com.pririra.oh.model;

import java.io.Serializable;

public class OptionChainQuote implements Serializable, Comparable<OptionChainQuote> {

	private static final long serialVersionUID = 1L;
	/**
	 * strikePrice and strikeString are independent doubles; neither setter updates the other, and
	 * only strikeString takes part in ordering.
	 */
	private double strikePrice;
	private double callVolume;
	private double callBid;
	private double callDelta;
	private double callGamma;
	private double callIv;
	private double callAsk;
	private double dte;
	private double putIv;
	private double putBid;
	private double putDelta;
	private double putGamma;
	private double putTheta;
	private double putVega;
	private double callChange;
	private double putChange;
	private double putAsk;
	private double putVolume;
	private double callOpenInterest;
	private double putOpenInterest;
	private double callTheta;
	private double callVega;
	/**
	 * putKey and callKey are the values OptionChain.getQuoteByKey matches, ignoring case; a null
	 * key never matches.
	 */
	private String putKey;
	private double strikeString;
	private String callKey;
	/**
	 * id is the key in OptionChain's index map, so if several quotes share an id, only the last
	 * one set can be found by id.
	 */
	private String id;
	private String optionRoot;
	/**
	 * series is matched by prefix in OptionChain.getOptionQuotesForExpiration; a null series keeps
	 * the quote out of every such result.
	 */
	private String series;
	/**
	 * The expiration is kept both as the expMonth, expDay and expYear ints and as the expDate
	 * string; this class never derives one from the other, so callers must set them consistently.
	 */
	private int expMonth;
	private int callAtMoney;
	private int putAtMoney;
	private boolean hasDividends;
	private boolean hasEarnings;
	private int expDay;
	private int expYear;
	/**
	 * positionValue is a plain stored double; nothing here computes it from prices or sizes.
	 */
	private double positionValue;
	private String expDate;
	private String symbol;
	/**
	 * Bid and ask sizes are ints, while volumes and open interest are doubles.
	 */
	private int callBidSize;
	private int callAskSize;
	private int putBidSize;
	private int putAskSize;
	
	/**
	 * Getters return the stored fields directly; numeric fields read 0, flags read false and
	 * String fields read null until their setter runs.
	 */
	public double getStrikeString() {
		return strikeString;
	}
	public double getPutOpenInterest() {
		return putOpenInterest;
	}
	public String getOptionRoot() {
		return optionRoot;
	}
	public double getPutVolume() {
		return putVolume;
	}
	public String getCallKey() {
		return callKey;
	}
	public double getCallBid() {
		return callBid;
	}
	public double getCallVolume() {
		return callVolume;
	}
	public double getCallOpenInterest() {
		return callOpenInterest;
	}
	public double getCallChange() {
		return callChange;
	}
	public int getExpYear() {
		return expYear;
	}
	public double getStrikePrice() {
		return strikePrice;
	}
	public String getId() {
		return id;
	}
	public double getPutAsk() {
		return putAsk;
	}
	public double getCallAsk() {
		return callAsk;
	}
	public double getPutChange() {
		return putChange;
	}
	public String getSeries() {
		return series;
	}
	public int getExpMonth() {
		return expMonth;
	}
	public double getDte() {
		return dte;
	}
	public String getPutKey() {
		return putKey;
	}
	public double getPutBid() {
		return putBid;
	}
	public double getCallIv() {
		return callIv;
	}
	public double getCallDelta() {
		return callDelta;
	}
	public double getCallGamma() {
		return callGamma;
	}
	
	public double getCallTheta() {
		return callTheta;
	}
	public double getCallVega() {
		return callVega;
	}
	public double getPutIv() {
		return putIv;
	}
	public double getPutDelta() {
		return putDelta;
	}
	public double getPutGamma() {
		return putGamma;
	}
	public double getPutTheta() {
		return putTheta;
	}
	public double getPutVega() {
		return putVega;
	}
	
	public int getCallAtMoney() {
		return callAtMoney;
	}
	public int getPutAtMoney() {
		return putAtMoney;
	}
	
	/**
	 * The dividend and earnings flags are read through ishasDividends and ishasEarnings;
	 * isHasEarnings returns the same field as ishasEarnings, and hasDividends has no other getter.
	 */
	public boolean ishasDividends() {
		return hasDividends;
	}
	public boolean ishasEarnings() {
		return hasEarnings;
	}
	public int getExpDay() {
		return expDay;
	}
	
	public double getPositionValue() {
		return positionValue;
	}
	public String getExpDate() {
		return expDate;
	}
	public String getSymbol() {
		return symbol;
	}
	public int getCallBidSize() {
		return callBidSize;
	}
	public int getCallAskSize() {
		return callAskSize;
	}
	public int getPutBidSize() {
		return putBidSize;
	}
	public int getPutAskSize() {
		return putAskSize;
	}
	public void setHasDividends(boolean hasDividends) {
		this.hasDividends = hasDividends;
	}
	public boolean isHasEarnings() {
		return hasEarnings;
	}
	public void setHasEarnings(boolean hasEarnings) {
		this.hasEarnings = hasEarnings;
	}
	/**
	 * Setters only assign: none checks ranges or nulls, and none updates a related field such as
	 * the matching value on the other side.
	 */
	public void setStrikeString(double strikeString) {
		this.strikeString = strikeString;
	}
	public void setPutOpenInterest(double putOpenInterest) {
		this.putOpenInterest = putOpenInterest;
	}
	public void setOptionRoot(String optionRoot) {
		this.optionRoot = optionRoot;
	}
	public void setPutVolume(double putVolume) {
		this.putVolume = putVolume;
	}
	public void setCallKey(String callKey) {
		this.callKey = callKey;
	}
	public void setCallBid(double callBid) {
		this.callBid = callBid;
	}
	public void setCallVolume(double callVolume) {
		this.callVolume = callVolume;
	}
	public void setCallOpenInterest(double callOpenInterest) {
		this.callOpenInterest = callOpenInterest;
	}
	public void setCallChange(double callChange) {
		this.callChange = callChange;
	}
	public void setExpYear(int expYear) {
		this.expYear = expYear;
	}
	public void setStrikePrice(double strikePrice) {
		this.strikePrice = strikePrice;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setPutAsk(double putAsk) {
		this.putAsk = putAsk;
	}
	public void setCallAsk(double callAsk) {
		this.callAsk = callAsk;
	}
	public void setPutChange(double putChange) {
		this.putChange = putChange;
	}
	public void setSeries(String series) {
		this.series = series;
	}
	public void setExpMonth(int expMonth) {
		this.expMonth = expMonth;
	}
	public void setDte(double dte) {
		this.dte = dte;
	}
	public void setPutKey(String putKey) {
		this.putKey = putKey;
	}
	public void setPutBid(double putBid) {
		this.putBid = putBid;
	}
	public void setCallIv(double callIv) {
		this.callIv = callIv;
	}
	public void setCallDelta(double callDelta) {
		this.callDelta = callDelta;
	}
	public void setCallGamma(double callGamma) {
		this.callGamma = callGamma;
	}
	
	public void setCallTheta(double callTheta) {
		this.callTheta = callTheta;
	}
	public void setCallVega(double callVega) {
		this.callVega = callVega;
	}
	public void setPutIv(double putIv) {
		this.putIv = putIv;
	}
	public void setPutDelta(double putDelta) {
		this.putDelta = putDelta;
	}
	public void setPutGamma(double putGamma) {
		this.putGamma = putGamma;
	}
	public void setPutTheta(double putTheta) {
		this.putTheta = putTheta;
	}
	public void setPutVega(double putVega) {
		this.putVega = putVega;
	}

	public void setCallAtMoney(int callAtMoney) {
		this.callAtMoney = callAtMoney;
	}
	public void setPutAtMoney(int putAtMoney) {
		this.putAtMoney = putAtMoney;
	}
	
	public void setExpDay(int expDay) {
		this.expDay = expDay;
	}
	
	public void setPositionValue(double positionValue) {
		this.positionValue = positionValue;
	}
	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public void setCallBidSize(int callBidSize) {
		this.callBidSize = callBidSize;
	}
	public void setCallAskSize(int callAskSize) {
		this.callAskSize = callAskSize;
	}
	public void setPutBidSize(int putBidSize) {
		this.putBidSize = putBidSize;
	}
	public void setPutAskSize(int putAskSize) {
		this.putAskSize = putAskSize;
	}
	/**
	 * Lists every field, starting with strikeString rather than in declaration order;
	 * OptionChain.toString includes this text for each quote, so a whole chain prints long.
	 */
	@Override
	public String toString() {
		return "OptionChainQuote [strikeString=" + strikeString
				+ ", putOpenInterest=" + putOpenInterest + ", optionRoot="
				+ optionRoot + ", putVolume=" + putVolume + ", callKey="
				+ callKey + ", callBid=" + callBid + ", callVolume="
				+ callVolume + ", callOpenInterest=" + callOpenInterest
				+ ", callChange=" + callChange + ", expYear=" + expYear
				+ ", strikePrice=" + strikePrice + ", id=" + id + ", putAsk="
				+ putAsk + ", callAsk=" + callAsk + ", putChange=" + putChange
				+ ", series=" + series + ", expMonth=" + expMonth + ", dte="
				+ dte + ", putKey=" + putKey + ", putBid=" + putBid
				+ ", callIv=" + callIv + ", callDelta=" + callDelta
				+ ", callGamma=" + callGamma + ", callTheta=" + callTheta
				+ ", callVega=" + callVega + ", putIv=" + putIv
				+ ", putDelta=" + putDelta + ", putGamma=" + putGamma
				+ ", putTheta=" + putTheta + ", putVega=" + putVega
				+ ", callAtMoney=" + callAtMoney + ", putAtMoney="
				+ putAtMoney + ", hasDividends=" + hasDividends
				+ ", hasEarnings=" + hasEarnings + ", expDay=" + expDay
				+ ", positionValue=" + positionValue + ", expDate=" + expDate
				+ ", symbol=" + symbol + ", callBidSize=" + callBidSize
				+ ", callAskSize=" + callAskSize + ", putBidSize=" + putBidSize
				+ ", putAskSize=" + putAskSize + "]";
	}
	/**
	 * Returns 1, -1 or 0 by comparing strikeString only, and another must be non-null. Example:
	 * 50.0 against 55.0 gives -1, and 55.0 against 50.0 gives 1. Equal strikes give 0 whatever the
	 * series or expiration, so rows from different expirations with the same strikeString tie. If
	 * either value is NaN, both comparisons are false and the result is 0.
	 */
	@Override
	public int compareTo(OptionChainQuote another) {
		return getStrikeString() > another.getStrikeString() ? 1 
			: getStrikeString() < another.getStrikeString() ? -1 
			: 0;
	}
}
