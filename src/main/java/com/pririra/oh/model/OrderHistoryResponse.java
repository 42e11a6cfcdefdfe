/*
 * Holds one page of order-history results: the orders list plus totals, paging and update markers.
 * Only orders can be set; the other fields are read through getters and keep their defaults unless
 * filled by deserialization.
 */
package com.pririra.oh.model;

import java.io.Serializable;
import java.util.List;

public class OrderHistoryResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int total_records;
	private long maxTime;
	private long last_updated_ms;
	private List<Order> orders;
	private String timestamp;
	private boolean updated_records;
	private int page_size;
	private int page;
	
	public OrderHistoryResponse() {
	}
	
	/**
	 * Sets only orders; total_records, page and the rest stay 0, false or null.
	 */
	public OrderHistoryResponse(List<Order> orders) {
		this.orders = orders;
	}
	
	public int getTotal_records() {
		return total_records;
	}
	
	public long getMaxTime() {
		return maxTime;
	}
	
	public long getLast_updated_ms() {
		return last_updated_ms;
	}
	
	public List<Order> getOrders() {
		return orders;
	}
	
	public String getTimestamp() {
		return timestamp;
	}
	
	public boolean isUpdated_records() {
		return updated_records;
	}

	/**
	 * Leaves out last_updated_ms, page_size and page.
	 */
	@Override
	public String toString() {
		return "OrderHistoryResponse [total_records=" + total_records + ", maxTime=" + maxTime +
					", orders=" + orders + ", timestamp=" + timestamp + ", updated_records=" + updated_records + "]";
	}
	
	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}

	public int getPage_size() {
		return page_size;
	}
	public int getPage() {
		return page;
	}
}
