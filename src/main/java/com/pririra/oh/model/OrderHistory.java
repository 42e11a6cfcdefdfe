/*
 * Read-only record of one order-history entry: private fields with getters only, no setters and no
 * constructor arguments, so every value stays at its default unless something assigns the fields
 * from outside, such as deserialization.
 */
package com.pririra.oh.model;

import java.io.Serializable;

public class OrderHistory implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String description;
	private String transaction;
	private String timestamp;
	private String activity_date;
	private String underlying_stock_symbol;
	private String event;
	private int quantity;
	private double price;
	private long master_order_id;

	public String getDescription() {
		return description;
	}

	public String getTransaction() {
		return transaction;
	}

	public String getActivity_date() {
		return activity_date;
	}

	public String getUnderlying_stock_symbol() {
		return underlying_stock_symbol;
	}

	public String getEvent() {
		return event;
	}

	public int getQuantity() {
		return quantity;
	}

	public double getPrice() {
		return price;
	}

	/**
	 * Prints description under the label descriptionInfo and leaves out timestamp and
	 * master_order_id, so the output does not show every field.
	 */
	@Override
	public String toString() {
		return "OrderHistory [descriptionInfo=" + description + ", transaction=" + transaction + ", activity_date="
				+ activity_date + ", underlying_stock_symbol=" + underlying_stock_symbol + ", event=" + event
				+ ", quantity=" + quantity + ", price=" + price + "]";
	}

	public String getTimestamp() {
		return timestamp;
	}
	
	public long getMaster_order_id() {
		return master_order_id;
	}
}
