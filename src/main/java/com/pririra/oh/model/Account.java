/*
 * Mutable serializable holder for one account's profile, flags and settings, filled entirely
 * through setters because the only constructor is the implicit no-argument one. Every field starts
 * at its Java default (null, false, 0 or 0.0) until a setter runs. Identity rests on the account
 * string alone: equals and hashCode both read only that field, so two instances with different
 * accountId, names or flags still compare equal when their account strings match. toString writes
 * out every instance field in declaration order.
 */
package com.pririra.oh.model;

import java.io.Serializable;

public class Account implements Serializable {

	/**
	 * A fixed serialVersionUID stops Java serialization from deriving one from the class shape, so
	 * adding or removing fields keeps older streams readable; changing a field's type still makes
	 * them fail to load.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Stored and returned as given with no checks; toString includes it in full alongside the
	 * other fields.
	 */
	private String authToken;
	private String firstName;
	private String lastName;
	/**
	 * The boolean flags from here on are plain stored values with no relations enforced between
	 * them; each stays false until its setter is called.
	 */
	private boolean delayedQuotes;
	private boolean requiresAccountCreation;
	private boolean inactivityTimeout;
	private String accountMode;
	private String defaultSymbol;
	/**
	 * Sole identity key: equals and hashCode read only this field, and a null here equals another
	 * instance whose account is also null.
	 */
	private String account;
	/**
	 * Not part of equality or hashing, so instances differing only in accountId are equal and
	 * share a hash code.
	 */
	private long accountId;
	private String accountName;
	private String accountType;
	private boolean optionMinimum;
	private boolean optionPerShare;
	private boolean stockMinimum;
	private boolean optionFee;
	private boolean stockPerShare;
	private boolean stockFee;
	private boolean earlyExerciseFee;
	private boolean riskMaxContractsPerOrder;
	private boolean riskMaxSharesPerOrder;
	private boolean optionsWarning;
	/**
	 * Accessors are isVirtual/setVirtual, so JavaBeans introspection sees a property named
	 * virtual, while toString labels it isVirtual.
	 */
	private boolean isVirtual;
	private boolean canAccountACH;
	private String uiMode;
	private String rfqWarning;
	private boolean rfqWarningVersion;
	private boolean accountTypeId;
	private String accountDesc;
	/**
	 * Only floating-point field in the class; defaults to 0.0 and is stored without range checks,
	 * so negative values are kept as given.
	 */
	private double riskMaxDollarsPerOrder;
	private boolean yearAccountOpened;
	private boolean monthAccountOpened;
	private boolean dateAccountOpened;
	private String currentCommissionSchedule;
	private String nextCommissionSchedule;
	private boolean canChangeCommissionSchedule;
	/**
	 * Same naming pattern as isVirtual: the accessors isExchangeDelayed/setExchangeDelayed expose
	 * a bean property named exchangeDelayed.
	 */
	private boolean isExchangeDelayed;
	private boolean professional;
	private boolean funded;
	private boolean agree;
	private boolean nyse;
	private boolean nasdaq;
	private boolean opera;

	public String getAuthToken() {
		return authToken;
	}

	/**
	 * Like every setter here, the parameter shares the field's name, so the this. qualifier is
	 * what makes the assignment reach the field instead of the parameter.
	 */
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public boolean isDelayedQuotes() {
		return delayedQuotes;
	}

	public void setDelayedQuotes(boolean delayedQuotes) {
		this.delayedQuotes = delayedQuotes;
	}

	public boolean isRequiresAccountCreation() {
		return requiresAccountCreation;
	}

	public boolean isInactivityTimeout() {
		return inactivityTimeout;
	}

	public String getAccountMode() {
		return accountMode;
	}

	public String getDefaultSymbol() {
		return defaultSymbol;
	}

	public String getAccount() {
		return account;
	}

	/**
	 * Returns 0 when never set, which cannot be told apart from an account whose id really is 0.
	 */
	public long getAccountId() {
		return accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getAccountType() {
		return accountType;
	}

	public boolean isOptionMinimum() {
		return optionMinimum;
	}

	public boolean isOptionPerShare() {
		return optionPerShare;
	}

	public boolean isStockMinimum() {
		return stockMinimum;
	}

	public boolean isOptionFee() {
		return optionFee;
	}

	public boolean isStockPerShare() {
		return stockPerShare;
	}

	public boolean isStockFee() {
		return stockFee;
	}

	public boolean isEarlyExerciseFee() {
		return earlyExerciseFee;
	}

	public boolean isRiskMaxContractsPerOrder() {
		return riskMaxContractsPerOrder;
	}

	public boolean isRiskMaxSharesPerOrder() {
		return riskMaxSharesPerOrder;
	}

	public boolean isOptionsWarning() {
		return optionsWarning;
	}

	public boolean isVirtual() {
		return isVirtual;
	}

	public boolean isCanAccountACH() {
		return canAccountACH;
	}

	public String getUiMode() {
		return uiMode;
	}

	public String getRfqWarning() {
		return rfqWarning;
	}

	public boolean isRfqWarningVersion() {
		return rfqWarningVersion;
	}

	public boolean isAccountTypeId() {
		return accountTypeId;
	}

	public String getAccountDesc() {
		return accountDesc;
	}

	public double getRiskMaxDollarsPerOrder() {
		return riskMaxDollarsPerOrder;
	}

	public boolean isYearAccountOpened() {
		return yearAccountOpened;
	}

	public boolean isMonthAccountOpened() {
		return monthAccountOpened;
	}

	public boolean isDateAccountOpened() {
		return dateAccountOpened;
	}

	public String getCurrentCommissionSchedule() {
		return currentCommissionSchedule;
	}

	public String getNextCommissionSchedule() {
		return nextCommissionSchedule;
	}

	public boolean isCanChangeCommissionSchedule() {
		return canChangeCommissionSchedule;
	}

	public boolean isExchangeDelayed() {
		return isExchangeDelayed;
	}

	public boolean isProfessional() {
		return professional;
	}

	public boolean isFunded() {
		return funded;
	}

	public boolean isAgree() {
		return agree;
	}

	public boolean isNyse() {
		return nyse;
	}

	public boolean isNasdaq() {
		return nasdaq;
	}

	public boolean isOpera() {
		return opera;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setRequiresAccountCreation(boolean requiresAccountCreation) {
		this.requiresAccountCreation = requiresAccountCreation;
	}

	public void setInactivityTimeout(boolean inactivityTimeout) {
		this.inactivityTimeout = inactivityTimeout;
	}

	public void setAccountMode(String accountMode) {
		this.accountMode = accountMode;
	}

	public void setDefaultSymbol(String defaultSymbol) {
		this.defaultSymbol = defaultSymbol;
	}

	/**
	 * Changes the value that equals and hashCode depend on; doing this while the instance is a
	 * HashMap key or HashSet element leaves it filed under its old hash, so lookups by the new
	 * value miss it.
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setOptionMinimum(boolean optionMinimum) {
		this.optionMinimum = optionMinimum;
	}

	public void setOptionPerShare(boolean optionPerShare) {
		this.optionPerShare = optionPerShare;
	}

	public void setStockMinimum(boolean stockMinimum) {
		this.stockMinimum = stockMinimum;
	}

	public void setOptionFee(boolean optionFee) {
		this.optionFee = optionFee;
	}

	public void setStockPerShare(boolean stockPerShare) {
		this.stockPerShare = stockPerShare;
	}

	public void setStockFee(boolean stockFee) {
		this.stockFee = stockFee;
	}

	public void setEarlyExerciseFee(boolean earlyExerciseFee) {
		this.earlyExerciseFee = earlyExerciseFee;
	}

	public void setRiskMaxContractsPerOrder(boolean riskMaxContractsPerOrder) {
		this.riskMaxContractsPerOrder = riskMaxContractsPerOrder;
	}

	public void setRiskMaxSharesPerOrder(boolean riskMaxSharesPerOrder) {
		this.riskMaxSharesPerOrder = riskMaxSharesPerOrder;
	}

	public void setOptionsWarning(boolean optionsWarning) {
		this.optionsWarning = optionsWarning;
	}

	public void setVirtual(boolean isVirtual) {
		this.isVirtual = isVirtual;
	}

	public void setCanAccountACH(boolean canAccountACH) {
		this.canAccountACH = canAccountACH;
	}

	public void setUiMode(String uiMode) {
		this.uiMode = uiMode;
	}

	public void setRfqWarning(String rfqWarning) {
		this.rfqWarning = rfqWarning;
	}

	public void setRfqWarningVersion(boolean rfqWarningVersion) {
		this.rfqWarningVersion = rfqWarningVersion;
	}

	public void setAccountTypeId(boolean accountTypeId) {
		this.accountTypeId = accountTypeId;
	}

	public void setAccountDesc(String accountDesc) {
		this.accountDesc = accountDesc;
	}

	public void setRiskMaxDollarsPerOrder(double riskMaxDollarsPerOrder) {
		this.riskMaxDollarsPerOrder = riskMaxDollarsPerOrder;
	}

	public void setYearAccountOpened(boolean yearAccountOpened) {
		this.yearAccountOpened = yearAccountOpened;
	}

	public void setMonthAccountOpened(boolean monthAccountOpened) {
		this.monthAccountOpened = monthAccountOpened;
	}

	public void setDateAccountOpened(boolean dateAccountOpened) {
		this.dateAccountOpened = dateAccountOpened;
	}

	public void setCurrentCommissionSchedule(String currentCommissionSchedule) {
		this.currentCommissionSchedule = currentCommissionSchedule;
	}

	public void setNextCommissionSchedule(String nextCommissionSchedule) {
		this.nextCommissionSchedule = nextCommissionSchedule;
	}

	public void setCanChangeCommissionSchedule(boolean canChangeCommissionSchedule) {
		this.canChangeCommissionSchedule = canChangeCommissionSchedule;
	}

	public void setExchangeDelayed(boolean isExchangeDelayed) {
		this.isExchangeDelayed = isExchangeDelayed;
	}

	public void setProfessional(boolean professional) {
		this.professional = professional;
	}

	public void setFunded(boolean funded) {
		this.funded = funded;
	}

	public void setAgree(boolean agree) {
		this.agree = agree;
	}

	public void setNyse(boolean nyse) {
		this.nyse = nyse;
	}

	public void setNasdaq(boolean nasdaq) {
		this.nasdaq = nasdaq;
	}

	public void setOpera(boolean opera) {
		this.opera = opera;
	}

	/**
	 * Follows the 31-multiplier pattern with a single field: the result is 31 * 1 plus the
	 * account's hash, or exactly 31 when account is null, which stays consistent with equals
	 * comparing only account.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((account == null) ? 0 : account.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Same-reference shortcut; it also covers an instance compared with itself while account
		// is null.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match rather than instanceof, so a subclass instance never equals a plain
		// Account even with the same account string, keeping equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		Account other = (Account) obj;
		// Null-safe comparison: two null account values count as equal, a null and a non-null
		// never do, otherwise String.equals decides case-sensitively.
		if (account == null) {
			if (other.account != null)
				return false;
		}
		else if (!account.equals(other.account))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// String concatenation turns null fields into the text null, so unset String fields appear
		// as null rather than failing.
		return "Account [authToken=" + authToken + ", firstName=" + firstName + ", lastName=" + lastName
				+ ", delayedQuotes=" + delayedQuotes + ", requiresAccountCreation=" + requiresAccountCreation
				+ ", inactivityTimeout=" + inactivityTimeout + ", accountMode=" + accountMode + ", defaultSymbol="
				+ defaultSymbol + ", account=" + account + ", accountId=" + accountId + ", accountName=" + accountName
				+ ", accountType=" + accountType + ", optionMinimum=" + optionMinimum + ", optionPerShare="
				+ optionPerShare + ", stockMinimum=" + stockMinimum + ", optionFee=" + optionFee + ", stockPerShare="
				+ stockPerShare + ", stockFee=" + stockFee + ", earlyExerciseFee=" + earlyExerciseFee
				+ ", riskMaxContractsPerOrder=" + riskMaxContractsPerOrder + ", riskMaxSharesPerOrder="
				+ riskMaxSharesPerOrder + ", optionsWarning=" + optionsWarning + ", isVirtual=" + isVirtual
				+ ", canAccountACH=" + canAccountACH + ", uiMode=" + uiMode + ", rfqWarning=" + rfqWarning
				+ ", rfqWarningVersion=" + rfqWarningVersion + ", accountTypeId=" + accountTypeId + ", accountDesc="
				+ accountDesc + ", riskMaxDollarsPerOrder=" + riskMaxDollarsPerOrder + ", yearAccountOpened="
				+ yearAccountOpened + ", monthAccountOpened=" + monthAccountOpened + ", dateAccountOpened="
				+ dateAccountOpened + ", currentCommissionSchedule=" + currentCommissionSchedule
				+ ", nextCommissionSchedule=" + nextCommissionSchedule + ", canChangeCommissionSchedule="
				+ canChangeCommissionSchedule + ", isExchangeDelayed=" + isExchangeDelayed + ", professional="
				+ professional + ", funded=" + funded + ", agree=" + agree + ", nyse=" + nyse + ", nasdaq=" + nasdaq
				+ ", opera=" + opera + "]";
	}

}
