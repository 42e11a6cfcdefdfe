/*
 * Holds four message counters as doubles, with equals and hashCode computed from all four values.
 */
package com.pririra.oh.model;

import java.io.Serializable;

public class MessageCountResponse implements Serializable {


	private static final long serialVersionUID = 1L;
	private double total;
	private double unread;
	private double modal;
	private double unpack;

	
	public double getTotal() {
		return total;
	}
	public double getUnread() {
		return unread;
	}
	public double getModal() {
		return modal;
	}
	public double getUnpack() {
		return unpack;
	}
	public void setTotal(double total) {
		this.total = total;
	}
	public void setUnread(double unread) {
		this.unread = unread;
	}
	public void setModal(double modal) {
		this.modal = modal;
	}
	public void setUnpack(double unpack) {
		this.unpack = unpack;
	}
	
	
	/**
	 * Applies the same bit folding as the other model hashes to modal, total, unpack and unread,
	 * in that order, and that order fixes the result. Example: with all four set to 0.0, the
	 * running value goes 31, 961, 29791 and finally 923521.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(modal);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(total);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(unpack);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(unread);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
	/**
	 * Comparing bit patterns makes 0.0 and -0.0 unequal and NaN equal to NaN; all four counters
	 * must match, and a subclass instance never equals this class.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MessageCountResponse other = (MessageCountResponse) obj;
		if (Double.doubleToLongBits(modal) != Double.doubleToLongBits(other.modal))
			return false;
		if (Double.doubleToLongBits(total) != Double.doubleToLongBits(other.total))
			return false;
		if (Double.doubleToLongBits(unpack) != Double
				.doubleToLongBits(other.unpack))
			return false;
		if (Double.doubleToLongBits(unread) != Double
				.doubleToLongBits(other.unread))
			return false;
		return true;
	}
	@Override
	public String toString() {
		return "MessageCountResponse [total=" + total + ", unread=" + unread
				+ ", modal=" + modal + ", unpack=" + unpack + "]";
	}


	
}
