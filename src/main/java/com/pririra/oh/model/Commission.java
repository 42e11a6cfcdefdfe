/*
 * Holds a commission setting as three schedule names and three flags, with equals and hashCode
 * computed from all six fields so that two instances with the same values compare equal. The
 * getters and setters do no checks, so any name may be null, and equals and hashCode both accept
 * null as an ordinary value.
 */
package com.pririra.oh.model;

import java.io.Serializable;

public class Commission implements Serializable {

	private static final long serialVersionUID = 1L;
	private String activeCommissionSchedule;
	private String currentCommissionSchedule;
	private String nextCommissionSchedule;
	private boolean canChangeCommissionSchedule;
	private boolean chargeIndexFee;
	private boolean chargePennyStockFee;

	public String getActiveCommissionSchedule() {
		return activeCommissionSchedule;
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

	public boolean isChargeIndexFee() {
		return chargeIndexFee;
	}

	public boolean isChargePennyStockFee() {
		return chargePennyStockFee;
	}

	public void setActiveCommissionSchedule(String activeCommissionSchedule) {
		this.activeCommissionSchedule = activeCommissionSchedule;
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

	public void setChargeIndexFee(boolean chargeIndexFee) {
		this.chargeIndexFee = chargeIndexFee;
	}

	public void setChargePennyStockFee(boolean chargePennyStockFee) {
		this.chargePennyStockFee = chargePennyStockFee;
	}

	/**
	 * Combines the six fields in a fixed order with the 31-multiply pattern, and int overflow
	 * simply wraps. A null name contributes 0, and a boolean contributes 1231 or 1237, the same
	 * values Boolean.hashCode uses. Example: with activeCommissionSchedule null and
	 * canChangeCommissionSchedule false, the first two steps give 31*1+0 = 31, then 31*31+1237 =
	 * 2198. Every field is mutable, so changing one after the object is stored in a hash-based
	 * collection changes its hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((activeCommissionSchedule == null) ? 0
						: activeCommissionSchedule.hashCode());
		result = prime * result + (canChangeCommissionSchedule ? 1231 : 1237);
		result = prime * result + (chargeIndexFee ? 1231 : 1237);
		result = prime * result + (chargePennyStockFee ? 1231 : 1237);
		result = prime
				* result
				+ ((currentCommissionSchedule == null) ? 0
						: currentCommissionSchedule.hashCode());
		result = prime
				* result
				+ ((nextCommissionSchedule == null) ? 0
						: nextCommissionSchedule.hashCode());
		return result;
	}

	/**
	 * Requires the exact same class, so a subclass instance never equals a Commission; the fields
	 * checked here must stay the same as those in hashCode so that equal objects hash alike.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Commission other = (Commission) obj;
		// Two null names count as equal; a null on only one side makes the objects unequal.
		if (activeCommissionSchedule == null) {
			if (other.activeCommissionSchedule != null)
				return false;
		} else if (!activeCommissionSchedule
				.equals(other.activeCommissionSchedule))
			return false;
		if (canChangeCommissionSchedule != other.canChangeCommissionSchedule)
			return false;
		if (chargeIndexFee != other.chargeIndexFee)
			return false;
		if (chargePennyStockFee != other.chargePennyStockFee)
			return false;
		if (currentCommissionSchedule == null) {
			if (other.currentCommissionSchedule != null)
				return false;
		} else if (!currentCommissionSchedule
				.equals(other.currentCommissionSchedule))
			return false;
		if (nextCommissionSchedule == null) {
			if (other.nextCommissionSchedule != null)
				return false;
		} else if (!nextCommissionSchedule.equals(other.nextCommissionSchedule))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Commission [activeCommissionSchedule="
				+ activeCommissionSchedule + ", currentCommissionSchedule="
				+ currentCommissionSchedule + ", nextCommissionSchedule="
				+ nextCommissionSchedule + ", canChangeCommissionSchedule="
				+ canChangeCommissionSchedule + ", chargeIndexFee="
				+ chargeIndexFee + ", chargePennyStockFee="
				+ chargePennyStockFee + "]";
	}
}
