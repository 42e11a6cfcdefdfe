/*
 * Mutable serializable holder of one account's cash and valuation figures, each a double set and
 * read through plain accessors with no validation. Identity is the accountId alone: equals
 * compares only it and hashCode derives from it, so two snapshots of the same account with
 * different balances are equal.
 */
package com.pririra.oh.model;

import java.io.Serializable;

public class AccountCash implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Doubles carry binary floating-point rounding, so sums of these values may differ from
	 * decimal arithmetic in the last digits; all start at 0.0 until set.
	 */
	private double cashBalance;
	private double availableToTrade;
	private double availableToWithdraw;
	private double stockBuyingPower;
	private double optionBuyingPower;
	private double dayTradingBuyPower;
	private double portfolioValue;
	private double accountValue;
	private double pendingOrders;
	private double marginEquity;
	private double accountValueDailyChange;
	private double accountValueMonthToDate;
	private double accountValueYearToDate;
	/**
	 * Sole identity key; defaults to 0, so any instances never given an id are all equal to one
	 * another.
	 */
	private long accountId;

	public double getCashBalance() {
		return cashBalance;
	}

	public double getAvailableToTrade() {
		return availableToTrade;
	}

	public double getAvailableToWithdraw() {
		return availableToWithdraw;
	}

	public double getStockBuyingPower() {
		return stockBuyingPower;
	}

	public double getOptionBuyingPower() {
		return optionBuyingPower;
	}

	public double getDayTradingBuyPower() {
		return dayTradingBuyPower;
	}

	public double getPortfolioValue() {
		return portfolioValue;
	}

	public double getAccountValue() {
		return accountValue;
	}

	public double getPendingOrders() {
		return pendingOrders;
	}

	public double getMarginEquity() {
		return marginEquity;
	}

	public double getAccountValueDailyChange() {
		return accountValueDailyChange;
	}

	public double getAccountValueMonthToDate() {
		return accountValueMonthToDate;
	}

	public double getAccountValueYearToDate() {
		return accountValueYearToDate;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setCashBalance(double cashBalance) {
		this.cashBalance = cashBalance;
	}

	public void setAvailableToTrade(double availableToTrade) {
		this.availableToTrade = availableToTrade;
	}

	public void setAvailableToWithdraw(double availableToWithdraw) {
		this.availableToWithdraw = availableToWithdraw;
	}

	public void setStockBuyingPower(double stockBuyingPower) {
		this.stockBuyingPower = stockBuyingPower;
	}

	public void setOptionBuyingPower(double optionBuyingPower) {
		this.optionBuyingPower = optionBuyingPower;
	}

	public void setDayTradingBuyPower(double dayTradingBuyPower) {
		this.dayTradingBuyPower = dayTradingBuyPower;
	}

	public void setPortfolioValue(double portfolioValue) {
		this.portfolioValue = portfolioValue;
	}

	public void setAccountValue(double accountValue) {
		this.accountValue = accountValue;
	}

	public void setPendingOrders(double pendingOrders) {
		this.pendingOrders = pendingOrders;
	}

	public void setMarginEquity(double marginEquity) {
		this.marginEquity = marginEquity;
	}

	public void setAccountValueDailyChange(double accountValueDailyChange) {
		this.accountValueDailyChange = accountValueDailyChange;
	}

	public void setAccountValueMonthToDate(double accountValueMonthToDate) {
		this.accountValueMonthToDate = accountValueMonthToDate;
	}

	public void setAccountValueYearToDate(double accountValueYearToDate) {
		this.accountValueYearToDate = accountValueYearToDate;
	}

	/**
	 * Changing the id changes the hash code, so set it before the instance goes into a hash-based
	 * collection.
	 */
	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	/**
	 * Narrowing to int keeps only the low 32 bits: accountId 4294967297 (2^32 + 1) hashes to 1,
	 * the same as accountId 1. Those collide but stay unequal, since equals compares the full
	 * long.
	 */
	@Override
	public int hashCode() {
		return (int) accountId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals an AccountCash with the same id.
		if (getClass() != obj.getClass())
			return false;
		AccountCash other = (AccountCash) obj;
		// Balances and all other figures are ignored here; only the long id decides equality.
		if (accountId != other.accountId)
			return false;
		return true;
	}

	/**
	 * Lists every instance field in declaration order, with doubles printed by Java's default
	 * double-to-string conversion, such as 1.0E7 for ten million.
	 */
	@Override
	public String toString() {
		return "AccountCash [cashBalance=" + cashBalance + ", availableToTrade=" + availableToTrade
				+ ", availableToWithdraw=" + availableToWithdraw + ", stockBuyingPower=" + stockBuyingPower
				+ ", optionBuyingPower=" + optionBuyingPower + ", dayTradingBuyPower=" + dayTradingBuyPower
				+ ", portfolioValue=" + portfolioValue + ", accountValue=" + accountValue + ", pendingOrders="
				+ pendingOrders + ", marginEquity=" + marginEquity + ", accountValueDailyChange="
				+ accountValueDailyChange + ", accountValueMonthToDate=" + accountValueMonthToDate
				+ ", accountValueYearToDate=" + accountValueYearToDate + ", accountId=" + accountId + "]";
	}

}
