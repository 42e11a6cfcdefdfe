/*
 * Mutable serializable holder of risk and warning text, suitability and day-trade flags, fee and
 * buying-power amounts as doubles, and two long ids. All values go in and out through plain
 * accessors without checks. equals and hashCode consider only accountId, and toString prints every
 * field except m_order_id, whose accessors sit after toString.
 */
package com.pririra.oh.model;

import java.io.Serializable;

public class AccountMargin implements Serializable {

	private static final long serialVersionUID = 1L;
	private String risk;
	private String warning;
	private String unsuitableReason;
	private boolean suitable;
	private boolean dayTradesActualPrior;
	private boolean patternDayTrader;
	private boolean noDatabaseRecord;
	private boolean dayTradesActualAfterOrder;
	private double marginChange;
	private double orgSma;
	private double fudgeFactor;
	private double optionBuyingPower;
	private double stockBuyingPower;
	private double commission;
	/**
	 * Fields from here to CBOE use uppercase names; their setters take differently spelled
	 * lowercase parameters, so assignment needs no this. qualifier, and the bean properties seen
	 * through the getters keep the uppercase spelling, such as OCC and DIRECTED_ORDER.
	 */
	private double OCC;
	private double DIRECTED_ORDER;
	private double SEC;
	private double TAF;
	private double PENNY_STOCK;
	private double INDEX;
	private double CBOE;
	/**
	 * Identity key for equals and hashCode; defaults to 0, so instances never given an id are
	 * equal to each other.
	 */
	private long accountId;
	/**
	 * Stored and exposed by its accessors but left out of equals, hashCode and toString, so
	 * instances differing only here compare equal and print identically.
	 */
	private long m_order_id;

	public String getRisk() {
		return risk;
	}

	public String getWarning() {
		return warning;
	}

	public String getUnsuitableReason() {
		return unsuitableReason;
	}

	public boolean isSuitable() {
		return suitable;
	}

	public boolean isDayTradesActualPrior() {
		return dayTradesActualPrior;
	}

	public boolean isPatternDayTrader() {
		return patternDayTrader;
	}

	public boolean isNoDatabaseRecord() {
		return noDatabaseRecord;
	}

	public boolean isDayTradesActualAfterOrder() {
		return dayTradesActualAfterOrder;
	}

	public double getMarginChange() {
		return marginChange;
	}

	public double getOrgSma() {
		return orgSma;
	}

	public double getFudgeFactor() {
		return fudgeFactor;
	}

	public double getOptionBuyingPower() {
		return optionBuyingPower;
	}

	public double getStockBuyingPower() {
		return stockBuyingPower;
	}

	public double getCommission() {
		return commission;
	}

	public double getOCC() {
		return OCC;
	}

	public double getDIRECTED_ORDER() {
		return DIRECTED_ORDER;
	}

	public double getSEC() {
		return SEC;
	}

	public double getTAF() {
		return TAF;
	}

	public double getPENNY_STOCK() {
		return PENNY_STOCK;
	}

	public double getINDEX() {
		return INDEX;
	}

	public double getCBOE() {
		return CBOE;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setRisk(String risk) {
		this.risk = risk;
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	public void setUnsuitableReason(String unsuitableReason) {
		this.unsuitableReason = unsuitableReason;
	}

	public void setSuitable(boolean suitable) {
		this.suitable = suitable;
	}

	public void setDayTradesActualPrior(boolean dayTradesActualPrior) {
		this.dayTradesActualPrior = dayTradesActualPrior;
	}

	public void setPatternDayTrader(boolean patternDayTrader) {
		this.patternDayTrader = patternDayTrader;
	}

	public void setNoDatabaseRecord(boolean noDatabaseRecord) {
		this.noDatabaseRecord = noDatabaseRecord;
	}

	public void setDayTradesActualAfterOrder(boolean dayTradesActualAfterOrder) {
		this.dayTradesActualAfterOrder = dayTradesActualAfterOrder;
	}

	public void setMarginChange(double marginChange) {
		this.marginChange = marginChange;
	}

	public void setOrgSma(double orgSma) {
		this.orgSma = orgSma;
	}

	public void setFudgeFactor(double fudgeFactor) {
		this.fudgeFactor = fudgeFactor;
	}

	public void setOptionBuyingPower(double optionBuyingPower) {
		this.optionBuyingPower = optionBuyingPower;
	}

	public void setStockBuyingPower(double stockBuyingPower) {
		this.stockBuyingPower = stockBuyingPower;
	}

	public void setCommission(double commission) {
		this.commission = commission;
	}

	public void setOCC(double occ) {
		OCC = occ;
	}

	public void setDIRECTED_ORDER(double directedOrder) {
		DIRECTED_ORDER = directedOrder;
	}

	public void setSEC(double sec) {
		SEC = sec;
	}

	public void setTAF(double taf) {
		TAF = taf;
	}

	public void setPENNY_STOCK(double pennyStock) {
		PENNY_STOCK = pennyStock;
	}

	public void setINDEX(double index) {
		INDEX = index;
	}

	public void setCBOE(double cboe) {
		CBOE = cboe;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	/**
	 * Result is 31 plus the low 32 bits of accountId: accountId 5 gives 36. The int sum wraps on
	 * overflow, so a narrowed value of Integer.MAX_VALUE yields a negative hash; only distribution
	 * is affected, not equality.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) accountId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so subclasses never equal an AccountMargin; every field other than
		// accountId is ignored below.
		if (getClass() != obj.getClass())
			return false;
		AccountMargin other = (AccountMargin) obj;
		if (accountId != other.accountId)
			return false;
		return true;
	}

	/**
	 * Concatenates the fields in declaration order except m_order_id; doubles use Java's default
	 * formatting and null strings print as null.
	 */
	@Override
	public String toString() {
		return "AccountMargin [risk=" + risk + ", warning=" + warning + ", unsuitableReason=" + unsuitableReason
				+ ", suitable=" + suitable + ", dayTradesActualPrior=" + dayTradesActualPrior + ", patternDayTrader="
				+ patternDayTrader + ", noDatabaseRecord=" + noDatabaseRecord + ", dayTradesActualAfterOrder="
				+ dayTradesActualAfterOrder + ", marginChange=" + marginChange + ", orgSma=" + orgSma + ", fudgeFactor="
				+ fudgeFactor + ", optionBuyingPower=" + optionBuyingPower + ", stockBuyingPower=" + stockBuyingPower
				+ ", commission=" + commission + ", OCC=" + OCC + ", DIRECTED_ORDER=" + DIRECTED_ORDER + ", SEC=" + SEC
				+ ", TAF=" + TAF + ", PENNY_STOCK=" + PENNY_STOCK + ", INDEX=" + INDEX + ", CBOE=" + CBOE
				+ ", accountId=" + accountId + "]";
	}

	public long getM_order_id() {
		return m_order_id;
	}

	/**
	 * The parameter shadows the field here, unlike the uppercase setters above, so the this.
	 * qualifier is what reaches the field.
	 */
	public void setM_order_id(long m_order_id) {
		this.m_order_id = m_order_id;
	}
}
